/*
 * Reads launch details from the starting Intent and hands them out as byte arrays. The constructor
 * reads the account, a2_a2key, channel id and stat channel only when KEY_START_FROM_HALL is true.
 * Otherwise, as with a null intent, isEnable stays false and the fields keep their defaults. The
 * byte getters return empty arrays instead of null. launch broadcasts only when enabled, using the
 * Context passed to the constructor.
 */
package com.tencent.qqgame;

import android.content.Context;
import android.content.Intent;

public class QQGameHall implements CommonKey, GameToHallBroadcast {

    public QQGameHall (Context mcontext, Intent intent)
    {
        m_context = mcontext;
    	if(intent == null)
    	{
    		m_isEnable = false;
    	}else{
            m_isEnable = intent.getBooleanExtra("KEY_START_FROM_HALL", false);
    		if(m_isEnable){
    			m_account = intent.getLongExtra("KEY_CURACCOUNT", 0L);
    			m_a2a2key = intent.getByteArrayExtra("a2_a2key");
     	        m_chid = intent.getStringExtra("KEY_REPORT_CHID");
     	        m_statChannel = intent.getStringExtra("KEY_REPORT_STATCHANNEL");
    		}
    	}
    }
    
    public byte[] getA2A2Key()
    {
        // The array is handed back as stored, without a copy.
        return m_a2a2key == null ? new byte[0] : m_a2a2key;
    }

    public byte[] getAccount()
    {
        // The account is sent as decimal text in the platform charset: 12345 becomes the bytes of
        // "12345". An unset account gives "0", not an empty array.
        return Long.toString(m_account).getBytes();
    }

    public byte[] getChid()
    {
        return (m_chid == null) || (m_chid.isEmpty()) ? new byte[0] : m_chid.getBytes();
    }

    public byte[] getPassword()
    {
        return m_password == null ? new byte[0] : m_password;
    }

    public byte[] getstatChannel() {
        return (this.m_statChannel == null) || (this.m_statChannel.isEmpty()) ? 
        		new byte[0] : this.m_statChannel.getBytes();
    }

    public boolean isEnable()
    {
        return m_isEnable;
    }

    public void launch()
    {
    	if (m_isEnable) {
			// The broadcast carries only the fixed id extras, none of the stored account data.
			Intent intent = new Intent("com.tencent.qqgame.gamenotification");
			intent.putExtra("KEY_ID", 3);
			intent.putExtra("KEY_GAME_ID", 10059);
			m_context.sendBroadcast(intent);
    	}
    	
    }
    
    public void login()
    {
    }
    
    public void setAccount(long account)
    {
        m_account = account;
    }

    public void setPassword(byte[] password)
    {
        m_password = password;
    }

    public void setSavePassword(boolean savePassword)
    {
        m_savePassword = savePassword;
    }

    private boolean m_isEnable = false;
    private long m_account = 0L;
    private byte[] m_password = null;
    private byte[] m_a2a2key = null;
    private String m_chid = null;
    private String m_statChannel = null;
    private boolean m_savePassword = false;
    private Context m_context = null;
}
