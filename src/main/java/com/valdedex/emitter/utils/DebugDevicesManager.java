/*
 * Keeps a process-wide set of device IDs read from an asset file and answers whether a given ID is
 * in it. init marks the instance initialized and loads the file from the assets root, or from the
 * www folder if the root has none. Each non-blank trimmed line becomes an entry. isAllowed sees
 * only what earlier init calls loaded.
 */
package com.valdedex.emitter.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

public class DebugDevicesManager {
  
  private static DebugDevicesManager instance = new DebugDevicesManager();
  
  /**
   * It's UUID. Entering it in the debug devices list allows every device.
   */
  private static final String superDevice = "12345678-1234-1234-1234-123456789012";
  
  private boolean alwaysAllowed;
  
  /**
   * Set true by init even when the context is null or no file is found, so it records only that
   * init ran.
   */
  private boolean inited;
  
  private HashSet<String> allowedDevices = new HashSet<String>();
  
  private DebugDevicesManager() {
    
  }
  
  public static DebugDevicesManager getInstance() {
    return instance;
  }
  
  private void loadAllowedDevices(Context context) {

    if (context == null) {
      return;
    }

    InputStream in = null;
    try {

      // The root copy wins when both locations hold the file.
      if(Arrays.asList(context.getResources().getAssets().list("")).contains("r1DebugDevices")){
        in = context.getAssets().open("r1DebugDevices");
      }else if(Arrays.asList(context.getResources().getAssets().list("www")).contains("r1DebugDevices")){
        in = context.getAssets().open("www/r1DebugDevices");
      }

      if (in == null) {
        return;
      }


      BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      String line;

      // At most 201 lines are read
      int i = 0;
      do {
        line = reader.readLine();
        if (line == null) {
          break;
        }
        line = line.trim();
        // Blank lines are skipped but still count toward the line limit.
        if (!TextUtils.isEmpty(line)) {
          allowedDevices.add(line);
          if (superDevice.equals(line)) {
            alwaysAllowed = true;
          }
        }
        i++;
      } while (i <= 200);

    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  }

  public boolean isAllowed(String deviceId) {
    
    // Checked before the empty test, so once this flag is set even a null or empty ID is accepted.
    if (alwaysAllowed) {
      return true;
    }
    
    if (TextUtils.isEmpty(deviceId)) {
      return false;
    }
    
    return allowedDevices.contains(deviceId);
    
    
  }


  public boolean isInited(){
    return this.inited;
  }


  /**
   * Calling init again re-reads the file and adds to the existing set; entries are never removed.
   */
  public void init(Context context){
    this.inited = true;
    this.loadAllowedDevices(context);
  }
  
}
