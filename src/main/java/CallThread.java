/**
 * Thread whose run asks the midlet to call a number, passing null.
 */
final class CallThread extends Thread {
	
	private final Midlet midlet;


	CallThread( Midlet midlet, Runnable target ) {
		super( target ) ;
		this.midlet = midlet ;
	}


	public final void run() {
		midlet.callNumber( null ) ;
	}

}
