/*
 * Derives licence strings from a Sense4 hardware key and from hashed text. skJ opens the first key
 * found and reads its serial number, then returns a hash of a string built from it. If the key
 * cannot be opened, it ends the program. sk1 hashes a string combined with the program version.
 */
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.xerces.impl.dv.util.HexBin;

/**
 * Класс, вычисляющий строки по серийному номеру аппаратного ключа
 * и хэшу переданной строки.
 */
public class SK {
    /*
     * Конструктор класса.
     */
    public SK(){
        System.out.println("begin");
    }
    public static String skJ(JFrame f){
        String res="12";
        JavaSense4 sense4=new JavaSense4();
        int []size=new int[1];
        int ret=0;
        int size1=10;
        byte []lpInBuffer={(byte)0x12,(byte)0x34,(byte)0x56,(byte)0x78};
        byte []FileID={(byte)0x30,(byte)0x30,(byte)0x30,(byte)0x31,(byte)0x00};
        byte []FileID1={(byte)0x30,(byte)0x30,(byte)0x30,(byte)0x32,(byte)0x00};
        byte []lpOutBuffer=new byte[20];
        int []lpBytesReturned={0};
        SENSE4_CONTEXT []s4_context=new SENSE4_CONTEXT[0];

        ret=sense4.S4Startup();
        //проверяем наличие ключа
        ret=sense4.S4Enum(null,size);
        s4_context=new SENSE4_CONTEXT[size[0]/92];
        for(int i=0;i<(size[0] /92);i++){
            s4_context[i] = new SENSE4_CONTEXT();
        }
        ret=sense4.S4Enum(s4_context,size);
        //открываем ключ

        S4OPENINFO s4_OpenInfo=new S4OPENINFO();
        s4_OpenInfo.dwS4OpenInfoSize =8;
        s4_OpenInfo.dwShareMode=JavaSense4.S4_EXCLUSIZE_MODE;
        try{
            // With no key attached the array is empty, so s4_context[0] throws here and takes the
            // same dialog-and-exit path as a failed open.
            ret=sense4.S4OpenEx(s4_context[0],s4_OpenInfo);
        }catch(Exception e){
            JOptionPane.showMessageDialog(f, "Ошибка ключа! Программа будет закрыта!","Ошибка", JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }

        //читаем S/N ключа
        byte[] bb=new byte[8];
        sense4.S4Control(s4_context[0],JavaSense4.S4_GET_SERIAL_NUMBER,null,0,bb,8,lpBytesReturned);
        String d = new String(bb);
        // The serial is hex-encoded between "ad" and "ept". The result is the decimal absolute
        // value of that string's hashCode.
        d="ad"+HexBin.encode(bb)+"ept";
        res=""+Math.abs(d.hashCode());
        return res ;
    }
    //Хэширует строку вместе с версией программы
    public static String sk1(JFrame f, String s){
        HC1 h=new HC1();
        String res = new String(s);
        // The same input gives a different result under another versiaS.
        res+=Main_form.versiaS;
        char []t=res.toCharArray();
        byte []b=new byte[t.length];
        for(int i=0;i<t.length;i++){
            b[i]=(byte)t[i];
        }
        res=""+h.CalcHash(res);
        return res;
    }
}
