package com.priralio.edc7runuptestservice;

class KwpDiagServiceMacro {

    public static final  int PC_COMMAND_MSG = 0x90;			/// Pc command message type	
    public static final  int PC_2_VCI_COMMAND_MSG = 0xB5;	/// Pc command message type
    public static final  int VCI_2_PC_COMMAND_MSG = 0x5B;	/// Pc command message type

    /**
     * Number of leading bytes read before the message type is known. One more byte, as below,
     * covers the checksum.
     */
    public static final  int RX_HEAD_BYTE = 4;			/// Pc Rx head length for get message type
    public static final  int RX_HEAD_ADD_CHECKSUM_BYTE = 5;			/// Pc Rx head length for get checksum

    //-----------------------------------------------------------------------
    public static final  int COMMAND_MSG    = 0x90;			/// Command message type	
    public static final  int CAN_DIAG_MSG   = 0x20;			/// Diagnostic message type for can	
    public static final  int CAN_J1939_MSG  = 0x10;			/// J1939 Diagnostic message type for can
    public static final  int SD_CARD_MSG	= 0x40;			/// SD card disk service
    public static final  int EDAS_MSG		= 0x50;			/// EDAS and RTC and battery manage service
    public static final  int KLINE_DIAG_MSG	= 0x30;			/// Diagnostic message type for k line
    public static final  int NXP_FLASH_MSG  = 0x60;			/// NXP MPU flasher

    //-----------------------------------------------------------------------

	/// Service code
    public static final  int SID_LID_SetEcuInterface = 0x11;	
    public static final  int SID_LID_SetWorkingMode = 0x10;
    public static final  int SID_LID_OpenCanInterface = 0x13;	
    public static final  int SID_LID_CloseCanInterface = 0x12;	
    public static final  int SID_LID_OpenKlineInterface = 0x15;
    public static final  int SID_LID_CloseKlineInterface = 0x14;
    public static final  int SID_LID_KlineDirectTransmit = 0x16;
    public static final  int SID_LID_CanDirectTransmit = 0x17;
    public static final  int SID_LID_StartKwpService = 0x18;
    public static final  int SID_LID_StopKwpService = 0x19;


    /********************* Define the structure of feedback information ***********************/
	public static final  int ERROR_EPI_OK 						= 0x0;     //OK
	public static final  int ERROR_EPI_SET_WORKING_MODE 			= 0x1;  //Set working mode failed
	public static final  int ERROR_EPI_SEND_DATA_NOT_EQUEL		= 0x2;		//Send data not equel		
	public static final  int ERROR_EPI_SEND_DATA_FAILED			= 0x3;		//Send data failed
	public static final  int ERROR_EPI_INVALID_PARAMETER			= 0x4;
	public static final  int ERROR_EPI_RETURN_DATA_TIMEOUT		= 0x5;		//returned data timeout
	public static final  int ERROR_EPI_RETURN_DATA_FAILED			= 0x6;		//Returned data failed
	public static final  int ERROR_EPI_RECEIVE_DATA_FAILED		= 0x7;		//Receive data failed
	public static final  int ERROR_EPI_RETURN_DATA_CS				= 0x8;		//Returned data check sum failed
	public static final  int ERROR_EPI_OPEN_CANBUS				= 0x9;		//Open can buss failed
	public static final  int ERROR_EPI_CLOSE_CANBUS				= 0xa;		//Close can buss failed
	public static final  int ERROR_EPI_START_KWP_SERVICE			= 0xb;		//Start kwp failed
	public static final  int ERROR_EPI_STOP_KWP_SERVICE			= 0xc;		//Stop kwp failed
	public static final  int ERROR_EPI_OPEN_KLINE					= 0xd;		//Open Kline failed
	/**
	 * The list skips 0xe.
	 */
	public static final  int ERROR_EPI_STOP_KLINE					= 0xf;		//Stop Kline failed
	public static final  int ERROR_EPI_SEND_CAN_DATA			= 0x10;		//Send can data error
	public static final  int ERROR_EPI_GET_CAN_DATA				= 0x11;		//Get can data error
    
    /********************* Define value of parameter **********************/
	///Working mode list for service 0x10(SID_LID_SetWorkingMode)
	public static final  int WORKING_MODE_DEFAULT = 	0;		//Default working mode	
	public static final  int WORKING_MODE_PASSTHROUGH  =  1;		//Pass through	
	public static final  int WORKING_MODE_PROTOCOL = 		2;		//Protocol working mode

    public static final class ParaInOutBuf
    {
        /**
         * Fixed at 256 bytes. inOutBufLength records how many of them hold valid data.
         */
        public byte[] inOutBuf = new byte[256];
        public int inOutBufLength = 0;

        /**
         * Reads inOutBuf[start] as the high byte and inOutBuf[start + 1] as the low byte of an
         * unsigned 16-bit value, so start must be at most 254. Example: bytes 0x01, 0xF4 give
         * 500.0.
         */
        public float numOfTwoLengthWithStartIndex(int start) {
            int firstNum = inOutBuf[start];
            int secondNum = inOutBuf[start + 1];
            // The & 0xff masks undo Java's sign extension of byte, so 0xF4 counts as 244 and not
            // -12. The result always lies in 0 to 65535.
            int num = ((firstNum & 0xff) << 8 & 0xff00) + (secondNum & 0xff);
            return num;
        }
    }

    public static final class ParameterReadDtc
    {
        public int readParam0 = 0;
        public int readParam1 = 0;
        /**
         * Parallel arrays: entry i of outDtcRsBuf pairs with entry i of outDtcStatusBuf.
         * outNumberOfDtc says how many pairs are filled, up to 256.
         */
        public int outDtcRsBuf [] = new int[256];
        public int outDtcStatusBuf[] = new int[256];
        public int outNumberOfDtc = 0;
    }


    //NRC
    public static final int ERR_DIAG_NEGATIVE_RESPONSE           = 0x7F;  //Negative response

    //kwp.
    public static final int ERR_DIAG_OK 						 = 0x0;	//Successful
    public static final int ERR_DIAG_INIT 					 = 0x1;	//Initial failed	
    public static final int ERR_DIAG_EXIT						 = 0x2;	//Exit failed
    public static final int ERR_DIAG_READ_ID					 = 0x3; //Read Ecu Identify failed
    public static final int ERR_DIAG_READ_DTC					 = 0x4; //Read Ecu Dtc failed
    public static final int ERR_DIAG_CLEAR_DTC				 = 0x5; //Clear Ecu Dtc failed
    public static final int ERR_DIAG_READ_FRZ_FRAME			 = 0x6; //Read Ecu Freez Frame failed	
    public static final int ERR_DIAG_READ_DATA_ID				 = 0x7; //Read data by common Id failed
    public static final int ERR_DIAG_READ_DATA_ADDRESS	 		 = 0x8; //Read data by Address failed
    public static final int ERR_DIAG_TESTER_PRESENT			 = 0x9; //Start communication no response failed
    public static final int ERR_DIAG_LOAD_PARAM				 = 0xa; //Load data failed
    public static final int ERR_DIAG_READ_EXT_DATA            = 0xb; //Read ext data failed

    public static final int REQUEST_ENABLE_BT = 2;

    /**
     * Not final, so any caller can change this shared value at run time.
     */
    public static int  TIME_OUT = 2000;
}
