/*
 * Stores a product as five UTF strings under the fixed key "user.product", read back in the order
 * they are written. The record id is not part of the bytes, so a deserialized Product has sid 0
 * until setSid runs.
 */
package com.huawei.ability.model;

import com.huawei.ability.rms.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Product implements Storable{
	
	
	public String productID;
	
	public String productName;

	public String productDesc;
	
	public String status;
	
	public String pType;
	
	private int sid=0;
	
	@Override
	 public int getSid() {
		 return sid;
		}

	@Override
	 public void setSid(int sid) {
	  this.sid = sid;

	 }

	/**
	 * All five fields start as null, and writeUTF throws NullPointerException on null, so each
	 * field must be set before calling.
	 */
	@Override
	 public byte[] serialize() throws IOException {

	  
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  DataOutputStream dos = new DataOutputStream(bos);
	 
	  dos.writeUTF(productID);
	  dos.writeUTF(productName);
	  dos.writeUTF(productDesc);  
	  dos.writeUTF(status);  
	  dos.writeUTF(pType);
	  
	  dos.close();
	  bos.close();
	  
	  return bos.toByteArray();
	 }
	 
	 /**
	  * Reads the five strings in the order serialize writes them. A short record throws
	  * EOFException.
	  */
	 public static Product deserialize(byte[] record) throws IOException {
		   
	  
	  ByteArrayInputStream bis = new ByteArrayInputStream(record);
	  DataInputStream dos = new DataInputStream(bis);
	   
	  Product pro = new Product();
	   
	   pro.productID = dos.readUTF();
	   pro.productName = dos.readUTF();
	   pro.productDesc = dos.readUTF();
	   pro.status = dos.readUTF();
	   pro.pType = dos.readUTF();
	   
	  dos.close();
	  bis.close();
	   
	  return pro;

	 }

	@Override
	public String getKey() {
	  return "user.product";
	}

}
