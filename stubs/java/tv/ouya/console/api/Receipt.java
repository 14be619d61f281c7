package tv.ouya.console.api;

/**
 * Stand-in for the OUYA ODK: the proof that a product was bought.
 */
public class Receipt {

	private final String identifier;

	public Receipt(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
