/*
 * Two steps that each return a Request, adding a named field or a boolean flag; both may throw
 * IOException.
 */
package net.rentarex;

import java.io.IOException;

import net.model.Request;

public interface QueryBuilder {
    Request addField(String fieldName) throws IOException;

    Request addFlag(boolean flagValue) throws IOException;
}
