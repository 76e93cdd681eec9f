/*
 * Rounds doubles, converts flow units, looks up cable temperature ratings, builds validation
 * results, swaps list adapters, and gives hex fingerprints of an installed package's signing
 * certificate. getSignatureMd5 hashes through the static md5Hex, which uses its own lowercase
 * table and then uppercases the result. getSignatureSha1 goes through bytesToHex, which reads the
 * instance table the constructor fills, so both paths give uppercase hex.
 */
package com.fenbezo.mep;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CalcUtils {

    //四舍五入保留指定位数小数
    public double roundDouble(double value, int digit) {
        // valueOf goes through the decimal string form, so 2.675 rounds HALF_UP to 2.68 rather
        // than going down with binary error; a negative digit rounds left of the point, as 1234.5
        // with -2 gives 1200.0.
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(digit, RoundingMode.HALF_UP);//保留小数点后指定位，四舍五入
        return bigDecimal.doubleValue();
    }

    //换算流速与流量单位，不支持的组合返回0
    public double convertFlowUnit(String toU, String fromU, double valueFU) {
        // The conditions never overlap, so at most one assignment runs; for example GPM from LPM
        // with 10 gives 37.852. A null toU throws.
        double value = 0;
        if (toU.equals("m/s") && fromU.equals("fpm"))
            value = 196.8 * valueFU;
        if (toU.equals("LPM") && fromU.equals("CMS"))
            value = valueFU / 60 / 1000;
        if (toU.equals("GPM") && fromU.equals("CMS"))
            value = valueFU * 3.7852 / 60 / 1000;
        if (toU.equals("GPM") && fromU.equals("LPM"))
            value = valueFU * 3.7852;
        return value;
    }

    public String getCableRating(String kindOfCable) {
        // Only exact matches get a rating; any other kind returns null.
        String rating = null;
        if (kindOfCable.equals("PVC電線") || kindOfCable.equals("PVC電纜"))
            rating = "60";
        else if (kindOfCable.equals("XLPE電纜") || kindOfCable.equals("FR電纜"))
            rating = "90";

        return rating;
    }


    //換上新的 Adapter，並關閉被換下的 Adapter 所持有的 Cursor
    public static void replaceAdapter(AdapterView view, Adapter adapter) {
        // The old adapter is read before the swap, and its cursor is closed only after the view
        // holds the new adapter.
        Adapter old = view.getAdapter();
        view.setAdapter(adapter);
        // A list with a header view wraps its adapter.
        if (old instanceof HeaderViewListAdapter)
            old = ((HeaderViewListAdapter) old).getWrappedAdapter();
        // changeCursor(null) closes the cursor the old adapter held.
        if (old instanceof CursorAdapter)
            ((CursorAdapter) old).changeCursor(null);
    }

    //檢查輸入值是否為空值或0
    //index0-是否有效，index1-錯誤訊息
    public List validateValue(String readMsg, boolean isNull, boolean isZero) {
        // Index 1 stays the Integer 0 when the value is valid, so callers read the message only
        // when index 0 is false.
        List<Object> valueList = new ArrayList<>(1);
        valueList.add(0, 0);
        valueList.add(1, 0);
        // isNull is tested first, so when both flags are set only the empty-value message is
        // produced.
        if (isNull) {
            valueList.set(0, false);
            valueList.set(1, "\t" + readMsg + "\t" + "為\"空值\"" + "\n");
        } else if (isZero) {
            valueList.set(0, false);
            valueList.set(1, "\t" + readMsg + "\t" + "為\"0\"" + "\n");
        } else {
            valueList.set(0, true);
        }
        return valueList;
    }

    //取得Md5簽章
    public static String md5Hex(byte[] key) {
        String digestStr = "";
        int i;

        // This local table shadows the instance field of the same name.
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digestInst = MessageDigest.getInstance("MD5");
            digestInst.update(key);
            byte[] digest = digestInst.digest();
            char[] str = new char[32];
            int k = 0;
            for (i = 0; i < 16; i++) {
                byte b = digest[i];
                // The byte widens to an int with its sign, and the mask keeps one nibble: 0xAB
                // gives 'a' then 'b', which becomes "AB" after uppercasing.
                str[k++] = hexDigits[b >>> 4 & 15];
                str[k++] = hexDigits[b & 15];
            }
            digestStr = new String(str);
            digestStr = digestStr.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure the empty string is returned, not null.
        return digestStr;
    }

    public static String getSignatureMd5(Context context, String packageName) {
        try {
            PackageInfo pack = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = pack.signatures;
            // Only the first signature is hashed, so a package with several signers is
            // fingerprinted by the first alone.
            String digestMd5 = md5Hex(signs[0].toByteArray());
            return digestMd5;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(MainActivity.class.getName() + "the " + packageName + "'s application not found");
        }
    }

    //取得sha簽章
    public String getSignatureSha1(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature sg = pi.signatures[0];
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(new
                    ByteArrayInputStream(sg.toByteArray()));
            MessageDigest dmg = MessageDigest.getInstance("SHA1");
            // The hash covers the certificate's re-encoded bytes, and any failure in the try leads
            // to the null return below.
            byte[] encodeStr = dmg.digest(x509Cert.getEncoded());
            String strSHA1 = bytesToHex(encodeStr);
            return strSHA1;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    char[] hexDigits = new char[16];

    /**
     * 48 is the character '0' and 65 is 'A', so the table holds 0-9 then uppercase A-F.
     */
    public CalcUtils() {
        for (int i = 0; i < 10; i++) {
            hexDigits[i] = (char) (i + 48);
        }
        for (int j = 10; j < 16; j++) {
            hexDigits[j] = (char) (j + 65 - 10);
        }
    }

    String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking maps signed bytes onto 0..255, so -1 becomes 255 and prints as "FF"; an
            // empty array gives "".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v / 16];//轉成16進位
            hexChars[j * 2 + 1] = hexDigits[v % 16];//剩餘
        }
        return new String(hexChars);
    }
}
