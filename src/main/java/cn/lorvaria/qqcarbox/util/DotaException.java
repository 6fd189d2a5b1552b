/*
 * Checked exception that adds nothing to Exception; its four constructors pass the message and
 * cause straight to the superclass.
 */
package cn.lorvaria.qqcarbox.util;

public class DotaException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public DotaException(){
		super();
	}
	
	public DotaException(String message, Throwable cause){
		super(message, cause);
	}
	
	public DotaException(String message){
		super(message);
	}
	
	public DotaException(Throwable cause){
		super(cause);
	}

}
