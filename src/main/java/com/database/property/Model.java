/*
 * status is an Integer and may be null, which FavoriteDao.saveRecord treats as 0, nothing to
 * write.
 */
package com.database.property;

/**
 * Base class of the stored entities. id is the row's _id (0 until the record is inserted); status
 * tells FavoriteDao what the next save does: 1 insert, 2 update, 3 delete, 0 nothing.
 */
public class Model {
    public long id;
    public Integer status = Integer.valueOf(0);

    public void setStatus(Integer status) {
        this.status = status;
    }
}
