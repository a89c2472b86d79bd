/*
 * Always throws after logging under the FavoriteDao tag, so code after a report call in a catch
 * block is never reached.
 */
package com.datastore.property;

import android.util.Log;

import com.d.property.FavoriteDao;
import com.d.property.exception.WrappedException;

public final class ErrorReporter {
    /**
     * Logs a DAO failure and passes it on to the caller as a MappingException.
     */
    public static void report(FavoriteDao dao, Exception e) throws WrappedException {
        Log.e("FavoriteDao", dao.modelClass.getSimpleName() + ": " + e.getMessage(), e);
        throw new WrappedException(e);
    }
}
