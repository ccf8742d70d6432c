/*
 * The application object that every activity casts getApplicationContext() to. It holds the app's
 * preferences and one editor for the whole life of the application: callers write with
 * editor().putX(...) and commit with a second editor().commit() call, so both calls must reach the
 * same editor.
 */
package com.valradex;

import android.app.Application;
import android.content.SharedPreferences;

public class AntenaAlignerApplication extends Application
    {
    private SharedPreferences m_settings;
    private SharedPreferences.Editor m_editor;

    @Override
    public void onCreate()
        {
        super.onCreate();
        m_settings = getSharedPreferences("settings", MODE_PRIVATE);
        m_editor = m_settings.edit();
        }

    public SharedPreferences settings()
        {
        return m_settings;
        }

    public SharedPreferences.Editor editor()
        {
        return m_editor;
        }
    }
