package ch.six.mobilecoupon.maps;

/**
 * The Interface Parser.
 */
public interface Parser {

    /**
	 * Parses a route.
	 * 
	 * @return the route
	 */
    public Route parse();
}
