/*
 * Handler whose messages each carry a HandlerMission in obj; handleMessage casts obj and calls
 * exec on the handler's looper thread. A message whose obj is anything else, or is missing,
 * throws.
 */
package cn.lorvaria.qqcarbox.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {	
	
	public MessageHandler(Looper looper) {
		super(looper);
	}
	public MessageHandler() {
		super();
	}
		
	@Override
	public void handleMessage(Message msg) {			
		((HandlerMission)msg.obj).exec();
	}
	public static interface HandlerMission {
		public void exec();
	}
}
