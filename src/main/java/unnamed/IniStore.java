/*
 * Process-wide singleton that wraps an IniEditor loaded once from the SDK ini file. Every read and
 * write uses the "stunsdk" section, and each put saves the whole file again at once. The Context
 * from the first getInstance call is the one kept; contexts passed later are ignored. contains
 * lets callers refuse keys that are not already in the file.
 */
package unnamed;

import android.content.Context;

import com.nikhaldimann.inieditor.IniEditor;
import com.brabevia.sdk.Settings;

import java.io.IOException;

public class IniStore {

    private static IniStore instance;
    private static IniEditor iniEditor;
    private static Context appContext;
    private IniStore(Context context) throws IOException {
        appContext = context ;
        iniEditor = new IniEditor(true);
        iniEditor.load(Settings.getFilePath(Settings.PATH.P_STUN_SDK_INI,context));
    }

    public static  IniStore getInstance(Context context) throws IOException {
        if(instance==null) {
            instance = new IniStore(context);
        }
        return instance;
    }
    public void  put(String key ,String value) throws IOException {
        iniEditor.set("stunsdk",key,value);
        iniEditor.save(Settings.getFilePath(Settings.PATH.P_STUN_SDK_INI,appContext));
    }
    public String get(String key){
        return iniEditor.get("stunsdk",key);
    }
    public boolean contains(String key){
    	return iniEditor.hasOption("stunsdk",key);
    }
}
