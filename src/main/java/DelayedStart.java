/**
 * Waits three seconds on its own thread, then runs the midlet's do_start; an interruption is
 * logged and the start is skipped.
 */
final class DelayedStart extends Thread {
	
	private final Midlet midlet;
	
	DelayedStart( Midlet midlet ) {
		this.midlet = midlet;
	}

	public final void run() {
		try {
			Thread.sleep( 3000 ) ;
			midlet.do_start() ;
		} catch (InterruptedException e) {
			Midlet.logException( midlet, e ) ;
		}
	}
		
}
