package d.iab;

/**
 * Exception used to signal a problem with payment processing.
 */
public class IabException extends Exception {
	
	/**
	 * This field is package-private and is set only by the constructors.
	 */
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}
	
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	
	public IabException(IabResult r, Exception cause) {
		// The message is taken from the result, so r must not be null.
		super(r.getMessage(), cause);
		mResult = r;
	}
	
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

    /** Returns the {@link IabResult} (error result) associated with this exception. */
	public IabResult getResult() { return mResult; }

   
}
