import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
* ShortDescription: 
* Принимает личный ключ и выполняет шифрование строки или массива байтов.
* Алгоритм DES 
* Если длина ключа не равна 8 (или его байты не годятся в ключ DES), то при вызове методов выводится сообщение
* Invalid Key и возвращается null
*/



public class DesEncrypter {

   private int flag=1;
   Cipher ecipher;
   Cipher dcipher;

   /**
   * ОПИСАНИЕ:Конструктор. Создает на основе ключа Key, пару объектов ecipher
   * и dcipher в режиме Encrypt и Decrypt соответственно.
   * ПАРАМЕТРЫ: key_
   */ 
   DesEncrypter(String key_) {
        if (key_.length()==8){
		byte[] keyByte=key_.getBytes(); 
	        SecretKey Key = new SecretKeySpec(keyByte, "DES");
		try
		{
        	ecipher = Cipher.getInstance("DES");
             	dcipher = Cipher.getInstance("DES");
        	ecipher.init(Cipher.ENCRYPT_MODE, Key);
        	dcipher.init(Cipher.DECRYPT_MODE, Key);
		} 	
		catch (NoSuchPaddingException e) {flag = 0;
            } catch (NoSuchAlgorithmException e) {flag = 0;
            } catch (InvalidKeyException e) {flag = 0;
            }
	}	
	else flag = 0;	
   }

  /**
  * ДОСТУПНОСТЬ:public
  * ОПИСАНИЕ:Принимает массив байтов и возвращает массив зашифрованных байтов
  * ПАРАМЕТРЫ: utf8_
  */

	public byte[] encryptStr(byte[] utf8_) {
		if(flag == 1) {
	try {
		byte[] enc = ecipher.doFinal(utf8_);   
		return enc; // Encrypt            
		} catch (BadPaddingException e) {System.err.println("encryptStr(byte []) javax.crypto.BadPaddingException");
		} catch (IllegalBlockSizeException e) {System.err.println("encryptStr(byte []) IllegalBlockSizeException");
		}
		return null;
	}else {System.err.println("Invalid Key");
			return null;}
	}
  

/**
* ДОСТУПНОСТЬ:public
* ОПИСАНИЕ:Принимает на вход массив байтов, 
* возвращает массив расшифрованных байтов.
* ПАРАМЕТРЫ: dec_
*/
	
	public byte[] decryptStr(byte[] dec_) {
		if(flag == 1){
		try {
			byte[] utf8 = dcipher.doFinal(dec_);
			return utf8;
		} catch (BadPaddingException e) {System.err.println("decryptStr(byte [] ). javax.crypto.BadPaddingException.");	 
		} catch (IllegalBlockSizeException e) {System.out.println("decryptStr(byte [] dec). IllegalBlockSizeException. ");
		}
		return null;}
		else {System.err.println("Invalid Key");
			return null;}
	}



public byte[] Compressing(byte[] input_){
// Compress the bytes
	int count = 0;
	// extra room so that empty or incompressible input still makes progress
	byte [] bufer = new byte [input_.length + 64];
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	Deflater compressor = new Deflater();
	compressor.setLevel(Deflater.BEST_SPEED);
	compressor.setInput(input_);
	compressor.finish();

	while(compressor.finished()!=true){
		count=compressor.deflate(bufer);
		output.write(bufer, 0, count);}
	compressor.end();

return output.toByteArray();
}

   
public byte[] decompress(byte[] compressedData)  {
    // Decompress the bytes
    int count = 0;
    Inflater decompressor = new Inflater();
    decompressor.setInput(compressedData);
    byte [] bufer1 = new byte  [20000000];
    	try{count=decompressor.inflate(bufer1);}
	catch(DataFormatException e){System.err.println("decompress(byte[])DataFormatException");}
	decompressor.end();
	byte [] output = new byte [count];
	for(int i=0;i<count;i++){output[i]=bufer1[i];}
return output;
}
}
