package com.meltelin.utils;

import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Config {
    static {
    	// If the library fails to load, class initialization fails and no member of Config can be
    	// used.
    	System.loadLibrary("config_jni");
    }

    public static final int TARGET_BOARD_PLATFORM = 0;
    public static final int TARGET_BUSINESS_PLATFORM = 1;

    public static final int PLATFORM_JAWS = 0;
    public static final int PLATFORM_FIBER = 1;
    public static final int PLATFORM_EAGLE = 2;
    public static final int PLATFORM_DOLPHIN = 3;

    public static final int PLATFORM_CMCCWASU = 8;
    public static final int PLATFORM_ALIYUN = 9;
    public static final int PLATFORM_TVD = 10;
    public static final int PLATFORM_IPTV = 11;
    public static final int PLATFORM_UNKNOWN = 0xff;

    private static SerialPort mSerialPort;
    private static InputStream mInputStream;
    private static OutputStream mOutputStream;

    /**
     * One static frame buffer serves every sender. Each sender fills all four bytes before
     * writing.
     */
    protected static byte[] mUartBuffer = new byte[4];
    /**
     * Reply buffer for decrypt. It is static, so decrypt clears it before each read.
     */
    protected static byte[] mUartReadBuffer = new byte[4];

    private static int on_time = 1000;//ms
    private static int off_time = 2000;//ms
    private static int G_R_COUNT = 18;
    private static int YELLOW_COUNT = 15;

    /*
    *@see：hardware platform type
    *@return: hardware platform type     
    */
    public static int getTargetPlatform(int plat_type){
        return nativeGetTargetPlatform(plat_type);
    }

    /*
    *@see:set mic gain to file
    */
    private static void saveMicGain(int val){
    	System.out.println("set mic gain = "+val);
        File des;
        BufferedWriter o_stream;

        des = new File("/nanda/MIC_GAIN.TXT");

        try {
            if (!des.exists()) {
                des.createNewFile();
                System.out.println("create dest file successful");
            }

            if (!des.canWrite()) {
                System.out.println("can not write");
                return;
            }

            // FileWriter truncates the file, so only the latest value remains.
            o_stream = new BufferedWriter(new FileWriter(des));

            o_stream.write(String.format("%d",val));
            o_stream.flush();
            o_stream.close();

        } catch (IOException ex) {
            Log.e("IOException", ex.getMessage());
        }
    }

    /* @see: set mic gain
    *  @param: value, local(speak) voice gain
    **/
    public static void setMicGain(int value) {
    	// The value is stored first, so getMicGain, which reads only the file, returns the value
    	// just set.
    	saveMicGain(value);
        nativeSetMicGain(value);
    }   
    
    /*
    *@see:get mic gain
    *@return:the value get from file
    */
    public static int getMicGain(){
        File file;
        BufferedReader i_stream;

        file = new File("/nanda/MIC_GAIN.TXT");

        if (!file.exists()) {
            return 4;
        }

        // Returns 4 when the file is missing, empty or unreadable. The content must be digits
        // only, which is all saveMicGain writes. Text that Integer.parseInt rejects throws
        // NumberFormatException out of this method.
        int len = (int) file.length();

        if (len == 0)
            return 4;

        try {
            i_stream = new BufferedReader(new FileReader(file));
            char[] data;
            data = new char[len];
            i_stream.read(data, 0, len);
            i_stream.close();

            return Integer.parseInt(new String(data, 0, len));
        } catch (IOException ex) {
           Log.e("IOException", ex.getMessage());
        }

        return 4;
    }

    /*
    *@see:store id to /mnt/private/ID.TXT
    *@param:id
    */
    public static void setID(String id){
    	File des;
        BufferedWriter o_stream;

        des = new File("/mnt/private/ID.TXT");

        try {
            if (!des.exists()) {
                des.createNewFile();
                System.out.println("create dest file successful");
            }

            if (!des.canWrite()) {
                System.out.println("can not write");
                return;
            }

            o_stream = new BufferedWriter(new FileWriter(des));
            o_stream.write(id);
            o_stream.flush();
            o_stream.close();

        } catch (IOException ex) {
            Log.e("IOException", ex.getMessage());
        }
    }

    /*
    *@see:get id from /mnt/private/ID.TXT
    *@return:the id get from file
    */
    public static String getID(){

        File file;
        file = new File("/mnt/private/ID.TXT");

        if (!file.exists()) {
            // Falls back to the ro.hw.name system property when no ID file exists or it cannot be
            // read.
            return SystemProperties.get("ro.hw.name");
        }

        try {

            FileReader reader = new FileReader(file);  
            BufferedReader bReader = new BufferedReader(reader);  
            StringBuilder sb = new StringBuilder();  
            String s;
            while ((s = bReader.readLine()) != null) {  
                // Lines are joined with newlines; the last newline is dropped below, so an ID
                // stored by setID as "abc" comes back as "abc", and an empty file gives "".
                sb.append(s + "\n");  
                System.out.println(s);  
            }  
            bReader.close(); 
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }

            return sb.toString();
        } catch (IOException ex) {
           Log.e("IOException", ex.getMessage());
        }

        return SystemProperties.get("ro.hw.name");
    }
    /*
     * @see: open pwm serial port
     */
    private static void initUart(){

        // Every public LED method opens the port through this method and closes it before
        // returning. When the port cannot be opened, all three fields stay null and the callers
        // send nothing.
        int baudrate = 115200;
        String path = "/dev/ttyS1";

        mSerialPort = null;
        mInputStream = null;
        mOutputStream = null;
        try {
            /* Open the serialport */
            mSerialPort = new SerialPort(new File(path), baudrate, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mSerialPort == null) {
            return;
        }

        //获取打开的串口中的输入输出流，以便于串口数据的收发
        mInputStream = mSerialPort.getInputStream();
        mOutputStream = mSerialPort.getOutputStream();

    }

    /*
     * @see: close pwm serial port
     */
    private static void closeUart(){
        if (mSerialPort == null) {
            return;
        }
        try {
            mInputStream.close();
            mOutputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mSerialPort.close();
    }

    /*
    *@see: set pwm0 value over the serial port
    *@param: val: set value for pwm0
    */
    private static void setPwm0(byte val){
        System.out.println("robin set pwm0 val = "+val);
        if (mOutputStream == null) {
            return;
        }

        try {
            // Frame layout is 0x40, channel code, value, 0x23. 0x44 addresses pwm0 (green) and
            // 0x45 addresses pwm1 (red). Values run from 65 (dimmest) to 82 (brightest), and 65+25
            // = 90 switches the channel off. All of these fit in a signed byte without wrapping.
            mUartBuffer[0] = 0x40;
            mUartBuffer[1] = 0x44;
            mUartBuffer[2] = val;
            mUartBuffer[3] = 0x23;
            mOutputStream.write(mUartBuffer, 0, 4);
            mOutputStream.flush();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
    *@see: set pwm1 value over the serial port
    *@param: val: set value for pwm1
    */
    private static void setPwm1(byte val){
    	System.out.println("robin set pwm1 val = "+val);
        if (mOutputStream == null) {
            return;
        }

        try {
            mUartBuffer[0] = 0x40;
            mUartBuffer[1] = 0x45;
            mUartBuffer[2] = val;
            mUartBuffer[3] = 0x23;

            mOutputStream.write(mUartBuffer, 0, 4);
            mOutputStream.flush();

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
    *@see: close red led
    */
    public static void closeRed(){
    	initUart();
    	setPwm1((byte)(65+25));//close red
    	closeUart();
    }

    public static void closeGreen(){
    	initUart();
    	setPwm0((byte)(65+25));//close green
    	closeUart();
    }

    public static void closeLed(){
    	initUart();
        setPwm0((byte)(65+25));//close green
        setPwm1((byte)(65+25));//close red
        closeUart();
    }

    public static void adjustRed(int val){
    	initUart();
        // Green is switched off first so only red shows. A val outside 1 to 4 still switches green
        // off and leaves red as it was. Red levels are 65, 69, 74 and 82.
        setPwm0((byte)(65+25));
        switch(val){
        	case 1:setPwm1((byte)(65));//red min
        	break;
        	case 2:setPwm1((byte)(65+4));
        	break;
        	case 3:setPwm1((byte)(65+9));
        	break;
        	case 4:setPwm1((byte)(65+17));//red max
        	break;
        	default:
        	break;
        }
        closeUart();
    }

    public static void adjustGreen(int val){
    	initUart();
        // Same pattern for green, with levels 65, 69, 72 and 82.
        setPwm1((byte)(65+25));
        switch(val){
        	case 1:setPwm0((byte)(65));
        	break;
        	case 2:setPwm0((byte)(65+4));
        	break;
        	case 3:setPwm0((byte)(65+7));
        	break;
        	case 4:setPwm0((byte)(65+17));
        	break;
        	default:
        	break;
        }
        closeUart();
    }

    /*
    *@see: yellow pwm control
    *@param: val: brightness level 1-4
    */
    public static void adjustYellow(int val){
    	initUart();
        // Yellow mixes both channels, with red set higher than green at levels 1 to 3. A val
        // outside 1 to 4 sends nothing.
        switch(val){
        	case 1:setPwm0((byte)(65));
        		setPwm1((byte)(65+4));
        	break;
        	case 2:setPwm0((byte)(65+4));
        		setPwm1((byte)(65+6));
        	break;
        	case 3:setPwm0((byte)(65+7));
        		setPwm1((byte)(65+9));
        	break;
        	case 4:setPwm0((byte)(65+17));
        		setPwm1((byte)(65+17));
        	break;
        	default:
        	break;
        }
        closeUart();
    }

    /*
    * @see:set led switch status to file /nanda/LED.TXT
    *@param val:led switch status
    */
    private static void setLedStatusVal(int val){
        System.out.println("set led status = "+val);
        File des;
        BufferedWriter o_stream;

        des = new File("/nanda/LED.TXT");

        try {
            if (!des.exists()) {
                des.createNewFile();
                System.out.println("create dest file successful");
            }

            if (!des.canWrite()) {
                System.out.println("can not write");
                return;
            }

            o_stream = new BufferedWriter(new FileWriter(des));

            o_stream.write(String.format("%d",val));
            o_stream.flush();
            o_stream.close();

        } catch (IOException ex) {
            Log.e("IOException", ex.getMessage());
        }
    }

    /*
    * @see:get led switch status from file /nanda/LED.TXT
    */
    public static int checkLedStatus(){
        File file;
        BufferedReader i_stream;

        file = new File("/nanda/LED.TXT");

        if (!file.exists()) {
            return 0;
        }

        // Same rule as getMicGain: returns 0 when the file is missing, empty or unreadable, and
        // non-numeric content throws NumberFormatException.
        int len = (int) file.length();

        if (len == 0)
            return 0;

        try {
            i_stream = new BufferedReader(new FileReader(file));
            char[] data;
            data = new char[len];
            i_stream.read(data, 0, len);
            i_stream.close();

            return Integer.parseInt(new String(data, 0, len));
        } catch (IOException ex) {
           Log.e("IOException", ex.getMessage());
        }

        return 0;
    }

    /*
    * @see:switch led
    *@param status:0->close,other->open
    */
    public static void switchLedStatus(int status){
        // Any nonzero status turns green on at 82 and leaves red as it was. The status is stored
        // as given, so checkLedStatus returns that same value.
        if(status == 0){
            closeLed(); 
        }else{
            initUart();
            setPwm0((byte)(65+17));//open green
            closeUart();
        }
        setLedStatusVal(status);//save led switch status to /nanda/LED.TXT
    }

    /*
    * @see:free status, ends with green
    *@param flag:0,1: fade out the previous color first, 2: only fade in
    */
    public static void freeStatus(int flag){
        // Any flag other than 0, 1 or 2 only opens and closes the port.
        initUart();
        if(flag == 0){
            // Flag 0 expects red to be lit. Red fades from 82 down to 65, then 90 switches it off
            // before green comes up.
            for(int i=(G_R_COUNT-1);i>=0;i--)
            {
                setPwm1((byte)(65+i));//got dark gradually
                try {
                    // The step delay uses integer division: 2000/18 = 111 ms, so the 18-step
                    // fade-out takes 1998 ms. With on_time, 1000/18 = 55 ms per step gives 990 ms.
                    TimeUnit.MILLISECONDS.sleep(off_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }            

            setPwm1((byte)(65+25));//close red
            // Green rises from 65 to 82, the same value adjustGreen uses for level 4.
            for(int i=0;i<(G_R_COUNT);i++)
            {
                setPwm0((byte)(65+i));//get bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if(flag == 1){
            // Flag 1 expects yellow. Both channels fade down from 79, the top of the yellow
            // fade-in, to 65.
            for(int i=(YELLOW_COUNT-1);i>=0;i--)
            {
                setPwm0((byte)(65+i));//got dark gradually
                setPwm1((byte)(65+i));//got dark gradually

               try {
                    // The yellow fade has 15 steps but still divides off_time by G_R_COUNT, so it
                    // lasts 15*111 = 1665 ms with the defaults.
                    TimeUnit.MILLISECONDS.sleep(off_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }            

            setPwm0((byte)(65+25));//close green
            setPwm1((byte)(65+25));//close red
            for(int i=0;i<(G_R_COUNT);i++)
            {
                setPwm0((byte)(65+i));//get bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if(flag == 2){
        	for(int j=0;j<(G_R_COUNT);j++)
        	{
                setPwm0((byte)(65+j));//get bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        closeUart();
    }

    /*
    * @see:busy status, ends with red
    *@param flag:0,1: fade out the previous color first, 2: only fade in
    */
    public static void busyStatus(int flag){
        initUart();
        if(flag == 0){
            // Flag 0 expects green to be lit. Green fades out and is switched off, then red rises
            // to 82.
            for(int i=(G_R_COUNT-1);i>=0;i--)
            {
                setPwm0((byte)(65+i));//got dark gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(off_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            setPwm0((byte)(65+25));//close green
            for(int i=0;i<(G_R_COUNT);i++)
            {
                setPwm1((byte)(65+i));//got bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if(flag == 1){
            // Flag 1 expects yellow. Both channels fade from 79 to 65 and are switched off before
            // red rises.
            for(int i=(YELLOW_COUNT-1);i>=0;i--)
            {
                setPwm0((byte)(65+i));//got dark gradually
                setPwm1((byte)(65+i));//got dark gradually

               try {
                    TimeUnit.MILLISECONDS.sleep(off_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            setPwm0((byte)(65+25));//close green
            setPwm1((byte)(65+25));//close red
            for(int i=0;i<(G_R_COUNT);i++)
            {
                setPwm1((byte)(65+i));//got bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if(flag == 2){
        	for(int j=0;j<(G_R_COUNT);j++)
        	{
                setPwm1((byte)(65+j));//got bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        closeUart();
    }

    /*
    * @see:prepare status, ends with yellow
    *@param flag:0,1: fade out the previous color first, 2: only fade in
    */
    public static void prepareStatus(int flag){
        initUart();
        if(flag == 0){
            // Flag 0 expects green to be lit. Yellow then rises on both channels to 79, which lies
            // between the adjustYellow levels 3 and 4.
            for(int i=(G_R_COUNT-1);i>=0;i--)
            {
                setPwm0((byte)(65+i));//got dark gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(off_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }            

            setPwm0((byte)(65+25));//close green
            for(int i=0;i<(YELLOW_COUNT);i++)
            {
                setPwm0((byte)(65+i));//get bright gradually
                setPwm1((byte)(65+i));//get bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if(flag == 1){
            // Flag 1 expects red to be lit. Red fades out and is switched off before yellow rises.
            for(int i=(G_R_COUNT-1);i>=0;i--)
            {
                setPwm1((byte)(65+i));//got dark gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(off_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }            

            setPwm1((byte)(65+25));//close red
            for(int i=0;i<(YELLOW_COUNT);i++)
            {
                setPwm0((byte)(65+i));//get bright gradually
                setPwm1((byte)(65+i));//get bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        if(flag == 2){
        	for(int j=0;j<(YELLOW_COUNT);j++)
        	{
                setPwm0((byte)(65+j));//got bright gradually
                setPwm1((byte)(65+j));//got bright gradually
                try {
                    TimeUnit.MILLISECONDS.sleep(on_time/G_R_COUNT);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        closeUart();
    }

    /*
     * @see: set on_time
     */
    public static void setOnTime(int time){
        // There is no range check. Any time below G_R_COUNT (18) makes the per-step delay 0, and
        // the fades run without pauses. A negative value does the same, since TimeUnit.sleep
        // returns at once for non-positive times.
        on_time = time;
    }

    /*
     * @see: set off_time
     */
    public static void setOffTime(int time){
        // Same rule as setOnTime: values under 18 give zero delay per fade step.
        off_time = time;
    }

    /*
    *@see: challenge-response check with the serial device
    */
    public static int decrypt(){
        byte src_data[] = new byte[4];
        Random random = new Random();

        long challengeBits = random.nextLong();
        // Setting bit 32 makes the challenge byte, taken from bits 32 to 39, always odd. Its low
        // nibble is then 1, 3, ..., 15, so the expected fourth reply byte is one of 88, 90, ...,
        // 102.
        challengeBits |= 0x10101010101L;
        // Only this one byte is sent. For example, a byte of 0x35 has low nibble 5, so a matching
        // reply must end with 87+5 = 92.
        src_data[0] = (byte)(challengeBits>>32 & 0X000000FF);

        initUart();
        if (mSerialPort == null) {
            System.out.println("decrypt fail");
            return -1;
        }

        try {
            // Challenge frame: 0x40 start, 0x46 command, the challenge byte, 0x23 end. This is the
            // same layout as the PWM frames.
            mUartBuffer[0] = 0x40;
            mUartBuffer[1] = 0x46;
            mUartBuffer[2] = src_data[0];
            mUartBuffer[3] = 0x23;

            mOutputStream.write(mUartBuffer, 0, 4);
            mOutputStream.flush();

        }catch (IOException e) {
            e.printStackTrace();
        }

        try {

            int len;
            int i;
            // Under the InputStream contract a single read may return fewer than four bytes.
            Arrays.fill(mUartReadBuffer, (byte) 0);
            len = mInputStream.read(mUartReadBuffer);

            for(i=0;i<len;i++){
                System.out.println("mUartReadBuffer["+i+"] = "+mUartReadBuffer[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        closeUart();

        // All four buffer bytes are compared whatever len was. Bytes not filled by this read are
        // zero, so a short or failed read does not match. Returns 1 on a match, -1 otherwise.
        if ((mUartReadBuffer[0] == 76) &&  //L
            (mUartReadBuffer[1] == 69) &&  //E
            (mUartReadBuffer[2] == 79) &&  //O
            (mUartReadBuffer[3] == (87+(src_data[0]&0xf)))) //W+src_data[0]&0xf
        {
            System.out.println("decrypt ok");
            return 1;
        }else{
            System.out.println("decrypt fail");
            return -1;
        }
    }

    /**
     * @see enable distance interface
     */
    public static void enableDistance() {
        nativeSetEnableDistance(true);
    }

    /**
     * @see disable distance interface
     */
    public static void disableDistance() {
        nativeSetEnableDistance(false);
    }

    /**
     * @see get distance status
     * @return distance status reported by native code
     */
    public static boolean getDistanceStatus() {
        return nativeGetDistanceStatus();
    }

    // native code
    private static native int nativeGetTargetPlatform(int plat_type);
    private static native void nativeSetMicGain(int value);
    private static native void nativeSetEnableDistance(boolean enable);
    private static native boolean nativeGetDistanceStatus();
}
