/*
 * Stand-in for the outside library event.bus.core (not to be had here): the EventDispatcher
 * members that the app calls, handing on to greenrobot EventBus 2.4.0, which calls a subscriber's
 * public onEventMainThread(Event) on the main thread.
 */
package event.bus.core;

import de.greenrobot.event.EventBus;

public final class EventDispatcher {
	private static final EventDispatcher INSTANCE = new EventDispatcher();
	private final EventBus bus = new EventBus();

	public static EventDispatcher getInstance() {
		return INSTANCE;
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public boolean isRegistered(Object subscriber) {
		return bus.isRegistered(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
