package ch.six.mobilecoupon.maps;

/**
 * A route, as a {@link Parser} gives it.
 */
public class Route {
}
