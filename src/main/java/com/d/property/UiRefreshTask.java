/*
 * Copies dao.result into the bound adapter: clear, then addAll unless result is null, then
 * notifyDataSetChanged, so a null result leaves the list empty.
 */
package com.d.property;

/**
 * Refills the DAO's bound adapter from its last result; posted to the UI thread after a save.
 */
public final class UiRefreshTask implements Runnable {
    private final FavoriteDao dao;

    public UiRefreshTask(FavoriteDao dao) {
        this.dao = dao;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // adapter must be set; every caller checks shouldNotifyUi or sets it first.
        dao.adapter.clear();
        if (dao.result != null)
            dao.adapter.addAll(dao.result);
        dao.adapter.notifyDataSetChanged();
    }
}
