/*
 * Holds sync connection settings with fixed defaults and maps them onto a database row through
 * getContentValues, using the server list string as the row's primary key.
 */
package com.galdevik.mc.boton.entidades;

import android.content.ContentValues;

import com.galdevik.mc.boton.libreria.DateUtil;
import com.galdevik.mc.boton.model.Record;
import com.galdevik.mc.boton.store.AppState;

import java.util.Date;

public final class SyncSettings extends Record
{
  private String serverUrls;
  private int port;
  private int bufferSize;
  private Date lastSync;
  private String gatewayId;

  public SyncSettings()
  {
    AppState.isReady();

    // Several servers share this one string, separated by ";", and getPrimaryKey returns the whole
    // string as the key.
    serverUrls = "sync01.example;sync02.example";
    port = 4140;
    bufferSize = 8192;
    lastSync = new Date();
    gatewayId = "";
  }

  @Override
  public final String[] getPrimaryKey()
  {
    return new String[] { serverUrls };
  }

  @Override
  public final ContentValues getContentValues()
  {
    ContentValues v = new ContentValues();

    // Type and subtype are stored as text, and lastSync is stored through DateUtil.formatDate.
    v.put("flag1", getType() + "");
    v.put("flag2", getSubtype() + "");
    v.put("url_servidor", serverUrls);
    v.put("puerto", port);
    v.put("ratio_bytes", bufferSize);
    v.put("f_ult_sinc", DateUtil.formatDate(lastSync));
    v.put("cur_idgestor", gatewayId);

    return v;
  }

}
