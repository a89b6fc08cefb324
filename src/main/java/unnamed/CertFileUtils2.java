/*
 * Writes certificate files into a fixed directory under external storage, either by copying an
 * existing file or by draining a given stream into a fixed .pfx name. After saving the stream,
 * saveCertificate sends message 104 to the handler in ppb. When ppb holds a password, it then
 * opens the saved file as a PKCS12 keystore to record the private key's algorithm through
 * AppPreferences. That check first tries a named security provider and, when its classes cannot be
 * loaded, repeats with the default provider. Errors are logged and passed to ErrorReporter rather
 * than thrown.
 */
package unnamed;

import android.os.Environment;

import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.domain.ParamsBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Enumeration;

public class CertFileUtils2 {


    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制到KOAL_CERT目录下的文件名
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            String filePath = Environment.getExternalStorageDirectory() + "/KOAL_CERT";
            File file = new File(filePath);
            // mkdirs returns false when the directory already exists as well as when it fails;
            // createNewFile is then tried, and it does nothing if the path already exists.
            if (!file.mkdirs()) {//创建
                file.createNewFile();
            }
            int byteread = 0; // 读取的字节数
            InputStream in = null;
            OutputStream out = null;

            File oldFile = new File(oldPath);
            // A missing source file leaves only the directory created, and nothing is written.
            if (oldFile.exists()) { //文件存在时
                in = new FileInputStream(oldPath); //读入文件路径

                File newFile = new File(file.getAbsolutePath(), newPath);
                if (newFile.exists()) {
                    newFile.delete();
                }

                out = new FileOutputStream(newFile);
                byte[] buffer = new byte[1024];
                while ((byteread = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteread);
                }
                out.flush();
                out.close();
                in.close();
            }
        } catch (Exception e) {
            Logger2.log("FileUtils", "复制单个文件操作出错");
            ErrorReporter.report(e);
        }
    }


    public static void saveCertificate(InputStream inputStream, ParamsBean ppb) {
        try {
            String filePath = Environment.getExternalStorageDirectory() + "/KOAL_CERT";
            File file = new File(filePath);
            if (!file.mkdirs()) {//创建
                file.createNewFile();
            }
            int byteread = 0; // 读取的字节数
            OutputStream out = null;

            String newPath = "jzyt.pfx";
            File newFile = new File(file.getAbsolutePath(), newPath);
            if (newFile.exists()) {
                newFile.delete();
            }

            out = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            // The caller's stream is read to its end and closed here, so it cannot be used again
            // afterwards.
            while ((byteread = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            out.flush();
            out.close();
            inputStream.close();

            if (null != ppb) {
                if (null != ppb.getHandler()) {
                    ppb.getHandler().sendEmptyMessage(104);
                }
                //检测pfx证书的密码是否正确
                if (null != ppb.getPwd()) {
                    String checkResult = checkPfxPassword(ppb.getPwd(), false);
                    // checkPfxPassword returns the error text only when keystore loading throws
                    // NoClassDefFoundError; in that case the check runs again with flag true,
                    // which uses the default PKCS12 provider.
                    if (checkResult.contains("NoClassDefFoundError")) {
                        checkPfxPassword(ppb.getPwd(), true);
                    }
                }
            }

        } catch (Exception e) {
            Logger2.log("FileUtils", "复制单个文件操作出错");
            ErrorReporter.report(e);
        }
    }

    /**
     * Opens the saved .pfx with pwd and stores the algorithm of the key under its first alias.
     * flag false takes the keystore from a named provider and true from the default one. The
     * result is the NoClassDefFoundError text when loading raises that error, and otherwise an
     * empty string, even when another exception was reported.
     */
    private static String checkPfxPassword(String pwd, boolean flag) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(Environment.getExternalStorageDirectory() + "/KOAL_CERT/jzyt.pfx"));
            KeyStore pfx = null;
            if (flag) {
                pfx = KeyStore.getInstance("PKCS12");
            } else {
                pfx = KeyStore.getInstance("PKCS12", "TopCA");//使用TopCA提供者
            }
            //使用pfx文件口令
            char[] nPassword = pwd.toCharArray();

            try {
                pfx.load(fis, nPassword);
            } catch (NoClassDefFoundError errorNoClass) {
                return errorNoClass.toString();
            }

            String keyAlias = null;
            final Enumeration<String> aliases = pfx.aliases();
            ArrayList<PublicKey> publicKeyList = new ArrayList<>();
            // Only the first alias is read; for an empty keystore keyAlias stays null, and the key
            // lookup below ends in an exception that the catch reports.
            if (aliases.hasMoreElements()) {
                keyAlias = aliases.nextElement();// 获取别名
                //获取证书公钥（PKCS12需要通过Cert获取公钥）
                PublicKey signPublicKey = pfx.getCertificate(keyAlias).getPublicKey();
                publicKeyList.add(signPublicKey);
            }
            PrivateKey signKey = (PrivateKey) pfx.getKey(keyAlias, nPassword);
            AppPreferences.setCertifycateType(MelteRaApplication.getAppContext(), signKey.getAlgorithm());
        } catch (Exception e) {
            ErrorReporter.report(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }

}
