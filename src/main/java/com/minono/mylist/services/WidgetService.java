package com.minono.mylist.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.cardlist.ListWidgetFactory;

/**
 * Hands each list widget its row factory; the intent carries the widget id.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListWidgetFactory(getApplicationContext(), intent);
    }
}
