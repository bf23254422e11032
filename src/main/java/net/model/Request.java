package net.model;

/**
 * A request built by net.rentarex's QueryBuilder and RequestFactory.
 */
public interface Request {
}
