/*
 * Turns touches on the GL view into game events and holds the static queue that both touch and key
 * events are added to. onTouch maps down, move and up actions to touch, drag and release items
 * carrying rounded coordinates. The last queued position, time and type are kept in fields and
 * used to throttle drags. A consumer reads events through isEventEmpty and getEvent.
 */
package com.daldavel.caligo;

import android.view.MotionEvent;
import android.view.View;

public class WrapperEventHandler implements View.OnTouchListener {
	public static final int MV_POINTER_PRESS_EVENT	= 23;
	public static final int MV_POINTER_RELEASE_EVENT	= 24;
	public static final int MV_POINTER_MOVE_EVENT		= 25;
	
	public static final int CS_KEY_PRESSEVENT			= 2;
	public static final int CS_KEY_RELEASEEVENT		= 3;
	
	public static final int CS_APP_EVENT_TOUCH 		= 0x80000001;
	public static final int CS_APP_EVENT_DRAG 		= 0x80000002;
	public static final int CS_APP_EVENT_RELEASE 	= 0x80000003;
	private float touchX = 0.0f;
	private float touchY = 0.0f;
	
	private final long PRESS_TO_DRAG_DELAY_TIME = 150;
	private final long DRAG_TO_DRAG_DELAY_TIME = 150;
	private final float DRAG_APPROVED_INTERVAL  = 3.0f;
	
	private long touchEventTime  = 0;
	
	private int eventType;
	public static EventQueue eventQueue = new EventQueue();
	
	private static WrapperEventHandler handler = new WrapperEventHandler();
	
	private WrapperEventHandler() {
		
	}
	
	public static WrapperEventHandler getInstance() {
		return handler;
	}

	public boolean onTouch (View v, MotionEvent event) {
		// get the event number
		int eventN = event.getAction();
		int type = -1;
		long delayTime = 0;
		
		// x,y 
		float param1 = event.getX();
		float param2 = event.getY();
		
		// event time
		long time = System.currentTimeMillis();
		
		if( eventN == MotionEvent.ACTION_DOWN ) 
		{
			type = CS_APP_EVENT_TOUCH;
		}
		else if( eventN == MotionEvent.ACTION_MOVE )
		{
			// drags are only reported after a short delay and a minimum movement
			if( eventType == CS_APP_EVENT_TOUCH ) 
			{
				delayTime = PRESS_TO_DRAG_DELAY_TIME;
			}
			else if( eventType == CS_APP_EVENT_DRAG ) 
			{
				delayTime = DRAG_TO_DRAG_DELAY_TIME;
			}
			
			// A move becomes a drag only when more than 150 ms have passed since the last queued
			// event and x or y has moved over 3 pixels. Example: after a down at (100,100) at t=0,
			// a move to (104,100) at t=100 is dropped. The same move at t=160 queues a drag.
			if( time - touchEventTime > delayTime ) 
			{
				if(Math.abs(param1 - touchX) > DRAG_APPROVED_INTERVAL ||
						Math.abs(param2 - touchY) > DRAG_APPROVED_INTERVAL )
				{
					type = CS_APP_EVENT_DRAG;
				}
			}
		}
		else if( eventN == MotionEvent.ACTION_UP )
		{
			type = CS_APP_EVENT_RELEASE;
		}

		// adding event
		if( type != -1 )
		{
			// Only queued events update the reference state, so dropped moves keep measuring from
			// the last queued point; other actions such as cancel queue nothing.
			eventQueue.add(new EventItem(type, Math.round(param1), Math.round(param2)));
			touchX	= param1;
			touchY	= param2;
			touchEventTime = time;
			eventType = type;
		}

		// Always true so the view keeps receiving the rest of each gesture.
		return true;		// for touch
	}
	
	public boolean isEventEmpty() {
		return eventQueue.isEmpty();
	}
	
	public EventItem getEvent() {
		return eventQueue.poll();
	}
}
