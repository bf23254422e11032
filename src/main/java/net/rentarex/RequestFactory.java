/*
 * Creates Requests from a column with a numeric limit or from a column with a filter value; both
 * may throw IOException.
 */
package net.rentarex;

import java.io.IOException;

import net.model.Request;

public interface RequestFactory {
    Request selectRange(String column, long limit) throws IOException;

    Request selectFilter(Object type, String column) throws IOException;
}
