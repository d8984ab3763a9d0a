package com.daldavel.caligo;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Events in arrival order. Filled on the UI thread and drained on the GL thread, so it is a
 * thread-safe queue.
 */
public class EventQueue {
	private ConcurrentLinkedQueue<EventItem> queue = new ConcurrentLinkedQueue<EventItem>();
	
	public void add(EventItem item) {
		queue.add(item);
	}
	
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	
	/**
	 * Returns null when the queue is empty.
	 */
	public EventItem poll() {
		return queue.poll();
	}
}
