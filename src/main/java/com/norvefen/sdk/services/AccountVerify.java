/*
 * Keeps one shared login session for the app and talks to a login server over HTTPS POST. Login
 * hashes the password, derives a key from the user name, password hash and CID, signs the request,
 * Base32-encodes a semicolon-separated key=value body and sends it. It then decodes the Base32
 * reply and copies each field into the instance. Logout only runs if a Login has stored those
 * values, and it rebuilds the key to check them. All state lives on the single instance from
 * getInstance, so Login and Logout share it.
 */
package com.norvefen.sdk.services;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AccountVerify {
    
    /**
     * The only instance; the constructor is private, so every caller shares the stored credentials
     * and profile fields.
     */
    private static final AccountVerify accountVerify = new AccountVerify();
    /**
     * Becomes true only when Login gets a reply whose ret code is 0 or 1; failed replies and
     * Logout set it to false, and network failures leave it as it was.
     */
    private boolean bLogin = false;
    /**
     * Result codes returned by Login; 101 to 106 come back as is, while 107, 108, 109 and any
     * other code are turned into 500.
     */
    public static final int LOGIN_SUCC = 0;
    public static final int LOGIN_SUCC_DOMAIN = 1;
    public static final int LOGIN_ERR_NOUSER = 101;
    public static final int LOGIN_ERR_PASS = 102;
    public static final int LOGIN_ERR_DOUBLE = 103;
    public static final int LOGIN_ERR_IP = 104;
    public static final int LOGIN_ERR_ULOCK = 105;
    public static final int LOGIN_ERR_INNER = 106;
    public static final int LOGIN_ERR_OVERTIME = 107;
    public static final int LOGIN_ERR_CRCCHANGE = 108;
    public static final int LOGIN_ERR_EMPTYINFO = 109;
    public static final int LOGIN_ERR_GENERIC = 500;
    /**
     * Number of rows in base32Lookup, so a character code minus 0x30 must fall in 0..42 to be
     * looked up.
     */
    static final int BASE32_LOOKUP_MAX = 43;
    /**
     * Indexed by a 5-bit group value (0 to 31) in EncodeBase32 to pick the output character.
     */
    static final String base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /**
     * Row k is read for the character whose code is 0x30 + k; column 1 holds the 5-bit value, and
     * 0xFF marks a character that DecodeBase32 skips.
     */
    static final byte[][] base32Lookup = {
        { 0x30, (byte)0xFF },
        { 0x31, (byte)0xFF },
        { 0x32, 0x1A },
        { 0x33, 0x1B },
        { 0x34, 0x1C },
        { 0x35, 0x1D },
        { 0x36, 0x1E },
        { 0x37, 0x1F },
        { 0x38, (byte)0xFF },
        { 0x39, (byte)0xFF },
        { 0x3A, (byte)0xFF },
        { 0x3B, (byte)0xFF },
        { 0x3C, (byte)0xFF },
        { 0x3D, (byte)0xFF },
        { 0x3E, (byte)0xFF },
        { 0x3F, (byte)0xFF },
        { 0x40, (byte)0xFF },
        { 0x41, 0x00 },
        { 0x42, 0x01 },
        { 0x43, 0x02 },
        { 0x44, 0x03 },
        { 0x45, 0x04 },
        { 0x46, 0x05 },
        { 0x47, 0x06 },
        { 0x48, 0x07 },
        { 0x49, 0x08 },
        { 0x4A, 0x09 },
        { 0x4B, 0x0A },
        { 0x4C, 0x0B },
        { 0x4D, 0x0C },
        { 0x4E, 0x0D },
        { 0x4F, 0x0E },
        { 0x50, 0x0F },
        { 0x51, 0x10 },
        { 0x52, 0x11 },
        { 0x53, 0x12 },
        { 0x54, 0x13 },
        { 0x55, 0x14 },
        { 0x56, 0x15 },
        { 0x57, 0x16 },
        { 0x58, 0x17 },
        { 0x59, 0x18 },
        { 0x5A, 0x19 } };

    /**
     * Set by Login and read back by Logout to rebuild the key and the logout body.
     */
    private String m_strUserName;
    private String m_strCID;
    private String m_strPrivateKey;
    private String m_strUID = null;
    private String m_strSecond = null;
    private String m_strLevel = null;
    private String m_strDisplayName = null;
    private String m_strFace = null;
    private String m_strOpt  = null;
    private String m_strDay = null;
    private String m_vipGift = "0";
    /**
     * The user name after Encode, which is what goes into both the login and the logout body.
     */
    private String m_strEncUserName;

    private String m_strPassMD5;

    private String m_strTwoDou;
    private String m_strNickName;

    static final String siteLogin = "https://login.example/account_login.php";
    static final String siteLogout = "https://login.example/account_logout.php";

    private AccountVerify() {
    }

    public static AccountVerify getInstance() {
        return accountVerify;
    }
    
    //---------------------------------------------------------------------------------------------------------------------------
    private void setLogin( boolean bLogin) {
        this.bLogin = bLogin;
    }
    
    //---------------------------------------------------------------------------------------------------------------------------
    
    public boolean isLogin() {
     
        return this.bLogin;
    }

    //---------------------------------------------------------------------------------------------------------------------------
    private static int DecodeLengthBase32(int nStringLength)
    {
        // Whole bytes held by the given number of Base32 characters, rounding down: 13 characters
        // give 65 / 8 = 8 bytes.
        return nStringLength * 5 / 8;
    }

    //---------------------------------------------------------------------------------------------------------------------------
    private static int EncodeLengthBase32(int nBufferLength)
    {
        // Characters needed for the given bytes, plus one spare: 7 bytes give 56 / 5 = 11, then 7
        // % 5 is not 0 so 12, then 13.
        int nStringSize = (nBufferLength * 8 / 5);

        if((nBufferLength % 5) != 0)
        {
            ++nStringSize;
        }
        nStringSize += 1;
        return(nStringSize);
    }
    //---------------------------------------------------------------------------------------------------------------------------
    public static byte[] byte2Byte(byte src){

        byte[] dest = new byte[1];

        // Wraps one byte in an array so Encode can pass it to toHexString.
        dest[0] = (byte) (src & 0xff);

        return dest;

    }
    //---------------------------------------------------------------------------------------------------------------------------
    public static byte[] int2Byte(int src){

        byte[] dest = new byte[4];

        for(int i = 0; i < 4; i++){

            // Big-endian: the most significant byte goes first, so 0x01020304 gives {1, 2, 3, 4}.
            dest[i] = (byte) (src >> (3 - i) * 8 & 0xff);

        }
        return dest;
    }
    //---------------------------------------------------------------------------------------------------------------------------
    private static String DecodeBase32(String sBase32Str, int nStringLen, int nBufferLen)
    {
        // One byte more than the decoded length, because the spill write of the last character can
        // reach one byte past the final full byte.
        byte []btBuffer = new byte[nBufferLen + 1];
        for(int i=0; i<nBufferLen + 1; i++)
            btBuffer[i] = 0x00;
            
        int nDataByte = 0;          // keep track of where the bits go
        int nBitsUsed = 0;          // # of bits already filled in the current byte

        int nStartLen = sBase32Str.length();

        for (int j = 0; j < nStartLen; ++j)
        {
            char chLookup = sBase32Str.charAt(j);
            chLookup = Character.toUpperCase(chLookup);
            // Lowercase letters are accepted because the character is upper-cased before its code
            // is turned into a table row.
            int nLookUpByte = chLookup - 0x30;
            byte nDigit =  (nLookUpByte >= 0 && nLookUpByte < BASE32_LOOKUP_MAX) ? base32Lookup[nLookUpByte][1] : (byte)0xFF;
            
            // characters outside the base32 alphabet are skipped
            if(nDigit != (byte)0xFF)
            {
                // nBitsUsed is how many bits of the current output byte are filled; with 3 or
                // fewer, the 5 new bits fit in this byte.
                if(nBitsUsed <= 3)
                {
                    // the 5 bits fit into the current byte
                    nBitsUsed = (nBitsUsed + 5) % 8;
                    // Exactly 3 bits were filled, so the digit fills the low 5 bits and the byte
                    // is finished.
                    if ( nBitsUsed == 0 )
                    {
                        btBuffer[nDataByte] |= nDigit;
                        ++nDataByte;
                    }
                    else
                    {
                        btBuffer[nDataByte] |= nDigit << (8 - nBitsUsed);
                    }
                }
                else
                {
                    // the 5 bits span the current and the next byte
                    nBitsUsed = (nBitsUsed + 5) % 8;
                    // Example with 5 bits already used: nBitsUsed becomes 2, the top 3 bits of the
                    // digit finish this byte, and its low 2 bits go to the top of the next.
                    btBuffer[nDataByte] |= nDigit >> nBitsUsed;
                    ++nDataByte;
                    btBuffer[nDataByte] |= nDigit << (8 - nBitsUsed);
                }
            }
        }
        // Only finished bytes are returned; leftover bits at the end are dropped, and the bytes
        // are read with the platform default charset.
        return new String(btBuffer,0, nDataByte);
    }
    //---------------------------------------------------------------------------------------------------------------------------
    private static String EncodeBase32(byte[] szBuffer, int nBufferLen, int  nStringSize)
    {
        // Bit offset inside the current source byte where the next 5-bit group starts.
        int nBitsRemaining = 0;             // # of bits of the current byte already consumed
        int nBitGroup = 0;

        byte  []btString = new byte[nStringSize]; 

        for (int i = 0; i < nStringSize; i++) {
            btString[i] = 0;
        }

        int nDestByte = 0;              // keep track of where the bits are going   
        int nSrcByte = 0;
                    
        while (nSrcByte < nBufferLen )
        {
            int nNeeded = 5;

            // if a bit group starts on an unaligned boundary, then it may span a byte boundary
            if(nBitsRemaining > 3)
            {          
                // With more than 3 bits used, the group takes the rest of this byte and shifts it
                // left by the new offset. The top bits of the next byte then fill the low end. For
                // the last byte, the missing bits stay zero.
                nBitGroup = (szBuffer[nSrcByte] & (255 >> nBitsRemaining)) << ((nBitsRemaining = (nBitsRemaining+5)%8));
                if((nSrcByte < nBufferLen - 1))
                {
                    nBitGroup |= (szBuffer[nSrcByte+1] >> (8 - nBitsRemaining));
                }
                ++nSrcByte;
            }
            else
            {
                // The group lies inside one byte: shift it down to the low 5 bits and mask; from
                // offset 0 this is the top 5 bits.
                nBitGroup = ((szBuffer[nSrcByte] & 0xFF) >> (8 - (nBitsRemaining + nNeeded))) & 31;          
                nBitsRemaining = ((nBitsRemaining+5)%8);
                // Offset 3 plus 5 ends exactly on the byte boundary, so the source moves to the
                // next byte.
                if(nBitsRemaining == 0)
                    ++nSrcByte;
            }

            char chOut = base32Chars.charAt(nBitGroup);

            btString[nDestByte] = (byte)chOut;
            ++nDestByte;
        }

        // No padding characters are added; 1 input byte gives 2 characters, 5 bytes give 8.
        return new String(btString,0, nDestByte);
    }
    //---------------------------------------------------------------------------------------------------------------------------
    public static String calcMd5(String strSrc)
    {
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(strSrc.getBytes());
            byte[] bMD5Arr = md5.digest();

            // The 16-byte MD5 digest becomes 32 uppercase hex characters; the input is turned into
            // bytes with the platform default charset.
            return toHexString(bMD5Arr,"");
        } 
        catch (NoSuchAlgorithmException e)
        {
            Log.v("verify", "toMd5(): "+ e);
            throw new RuntimeException(e);
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------
    private static String EncodePrivateKey(String sUserName, String sPassMD5, String sCID)
    {
        String sRet = null;
        
        // Returns null if any part is null or empty, which is how Login and Logout detect missing
        // credentials.
        if(sUserName != null && sPassMD5 != null && sCID != null && !sUserName.equals("") && !sPassMD5.equals("") && !sCID.equals(""))
        {
            String sUserPassMD5CID = sUserName + sPassMD5 + sCID;            
            sRet = calcMd5(sUserPassMD5CID);            
        }
        
        return sRet;
    }
    
    //---------------------------------------------------------------------------------------------------------------------------
    public int Login(String sUserName, String sPass, String sCID) {
        // Surrounding spaces are removed from the name and password, but not from the CID.
        sUserName = sUserName == null ? null : sUserName.trim();
        sPass = sPass == null ? null : sPass.trim();
        String sRet = "";
        int nRet = LOGIN_ERR_GENERIC;
        
        // Any empty or null argument skips all network work and returns 500.
        if(sUserName != null && !sUserName.equals("") && sPass != null && !sPass.equals("") && sCID != null && !sCID.equals(""))
        {
            m_strUserName = sUserName;
            m_strCID = sCID;
            
            // Only this hash of the password is stored and sent, never the plain text.
            String sPassMD5 = calcMd5(sPass);       // 将MD5值保存
            m_strPassMD5 = sPassMD5;

            String sEncUserName = Encode(sUserName);
            m_strEncUserName = sEncUserName;
            
            // The key is MD5 of name + password hash + CID, all in uppercase hex; Logout
            // recomputes it the same way to check that the stored fields still match.
            String sPrivateKey = EncodePrivateKey(sUserName, sPassMD5, sCID);
            if(sPrivateKey == null)
            {
                Log.d("verify", "用户名或者密码MD值或者ID为空或者为null");
                nRet = AccountVerify.LOGIN_ERR_GENERIC;
                return nRet;
            }
            m_strPrivateKey = sPrivateKey;

            String sigString = "SIGNING_SALT_PLACEHOLDER";
            // The signature is MD5 of the key followed by fixed text; the server receives it as
            // devkey.
            sigString = m_strPrivateKey + sigString + "android" + "ffmobile";
            String sSignature = calcMd5(sigString);

            // The uid is left empty at login because the server sends it back in the reply.
            String sPostValue = String.format("uid=%s;name=%s;pwd=%s;cid=%s;crc=%s;isplaying=%d;dev=android;devkey=%s"
                                            , "", sEncUserName, sPassMD5, sCID, sPrivateKey, 0, sSignature);
            
            // The character count is used as the byte count, which matches because every field
            // here is ASCII after Encode and hex hashing.
            int nBufferLen = sPostValue.length();       // 包体长度
            int nStringSize = EncodeLengthBase32(nBufferLen);           // 组合发包结构
            String sEncodeData = EncodeBase32(sPostValue.getBytes(), nBufferLen, nStringSize);
            
            HttpPost httpRequest =new HttpPost(siteLogin);
            List <NameValuePair> params=new ArrayList <NameValuePair>(); 
            // The whole Base32 body is sent as one form field with an empty name.
            NameValuePair pair=new BasicNameValuePair("", sEncodeData); 
            params.add(pair);
            
            try
            {
               //发出HTTP request
               httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
               //取得HTTP response 
               HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
               //若状态码为200 ok 
               if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
               {
                  //取出回应字串 
                   sRet=EntityUtils.toString(httpResponse.getEntity());
                   
                   int nRetSize = sRet.length();
                   // An empty reply body returns 500 and leaves the login state unchanged.
                   if (nRetSize > 0) {
                       int nRetOutSize = DecodeLengthBase32(nRetSize);      
                       String sOutData = DecodeBase32(sRet, nRetSize, nRetOutSize);
                       
                       // The decoded reply has the same key=value;key=value form as the request; a
                       // pair without '=' gets an empty value.
                       String []sValueArr = sOutData.split("\\;");
                       String sRetCode = null;
                       
                       for(String strPair: sValueArr)
                       {
                           String []sTmpArr = strPair.split("=");
                           String sKey = "";
                           String sVal = "";
                           if(sTmpArr.length > 0)
                           {
                               sKey = sTmpArr[0];
                               if(sTmpArr.length > 1)
                               {
                                   sVal = sTmpArr[1];
                               }
                           }

                           // Profile fields are stored as they arrive, even when ret turns out to
                           // be a failure code.
                           if(sKey.equals("ret"))
                           {
                               sRetCode = sVal;
                           }
                           else if(sKey.equals("sec"))
                           {
                               setRepeatInterval(sVal);
                           }
                           else if(sKey.equals("uid") )
                           {
                               m_strUID = sVal;
                           
                           }else if(sKey.equals("level")){
                               // A level value shorter than 6 characters or not made of digits
                               // throws, which the outer catch turns into a result of 2.
                               String sLevel = calcUserLevel(sVal);
                               setUserLevel(sLevel);
                           }else if(sKey.equals("name")){
                               setDisplayName(sVal);
                           }else if(sKey.equals("face")){
                        	   setFaceUrl(sVal);
                           }else if(sKey.equals("opt")){
                        	   setLevelOpt(sVal);
                           }else if (sKey.equals("day")) {
                               setVipDay(sVal);
                        } else if (sKey.equals("ipad")) {
                               setVipGift(sVal);
                        } else if (sKey.equals("ff_dou")) {
                               setm_strTwoDou(sVal);
                        } else if (sKey.equals("nick_name")) {
                               setM_strNickName(sVal);
                        }
                       }
                     
                       try
                       {
                           // A reply with no ret key leaves sRetCode null, and parsing it throws
                           // NumberFormatException, so the result is 2.
                           nRet = Integer.parseInt(sRetCode);
                           switch (nRet)
                           {
                           case LOGIN_SUCC:   // 登录成功
                           case LOGIN_SUCC_DOMAIN:
                               setLogin(true);
                               break;
                           case LOGIN_ERR_NOUSER:
                           case LOGIN_ERR_PASS:
                           case LOGIN_ERR_DOUBLE:
                           case LOGIN_ERR_IP:
                           case LOGIN_ERR_ULOCK:
                           case LOGIN_ERR_INNER:
                               setLogin(false);
                               Log.v("verify", "登录异常" + sRetCode);
                               break;
                           // Codes 107, 108 and 109 land here too, since they have no case above,
                           // and are reported as 500.
                           default:
                              setLogin(false);
                              nRet = LOGIN_ERR_GENERIC;
                               break;
                           }
                       }
                       catch(NumberFormatException ex)
                       {
                          nRet = 2;
                       }
                   
                     }
                   else{
                       nRet = LOGIN_ERR_GENERIC;
                   }
               }
               else
               {
                   // Any HTTP status other than 200 returns 2 and leaves the login state
                   // unchanged.
                   nRet = 2;
               }
            }
            catch (Exception ex)
            {
            	Log.v("verify", "登录post请求异常信息:" + ex.getMessage());
                ex.printStackTrace();
                // Network, encoding or parsing failures all return 2.
                nRet = 2;
            }            
        }
        else
        {
            Log.d("verify", "用户名或者密码或者ID为null或者为空");
            nRet = LOGIN_ERR_GENERIC;
        }
        return nRet;
    }
    
    //---------------------------------------------------------------------------------------------------------------------------
    public void Logout()
    {
        // The flag is cleared first, so the session counts as logged out even if the request below
        // is skipped or fails.
        setLogin(false);
        String sMyPrivateKey = EncodePrivateKey(m_strUserName, m_strPassMD5, m_strCID);
        // Without a prior successful credential setup, the stored fields are null, so no request
        // is sent.
        if(sMyPrivateKey == null || !sMyPrivateKey.equals(m_strPrivateKey))
        {
            Log.d("verify", "注销开始私有key和开始登录私有key不相同");
            return;
        }
        String sUserName = m_strEncUserName;
        String sPass = m_strPassMD5;
        String sPrivateKey = m_strPrivateKey;
        String sCID = m_strCID;
        String sUID = m_strUID;

        // Unlike login, the body carries the uid returned by the server and has no signature.
        String sPostValue = String.format("uid=%s;name=%s;pwd=%s;cid=%s;crc=%s", sUID, sUserName, sPass, sCID, sPrivateKey);
      
        int nBufferLen = sPostValue.length();       // 包体长度
        int nStringSize = EncodeLengthBase32(nBufferLen);           // 组合发包结构
        String sEncodeData = EncodeBase32(sPostValue.getBytes(), nBufferLen, nStringSize);
       
        HttpPost httpRequest =new HttpPost(siteLogout);
        List <NameValuePair> params=new ArrayList <NameValuePair>(); 
        NameValuePair pair=new BasicNameValuePair("", sEncodeData); 
        params.add(pair);
        
        try 
        {
           //发出HTTP request
           httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
           //取得HTTP response 
           HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest); 
           //若状态码为200 ok 
           if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
           {
              //取出回应字串 
               EntityUtils.toString(httpResponse.getEntity());
           }
        } 
        catch (Exception e) 
        {
           e.printStackTrace();
        }
    }

    /**
     * Writes the high nibble then the low nibble of each byte in uppercase, so 0xAB gives "AB";
     * the second argument is not used.
     */
    private static String toHexString(byte[] b, String s)
    {
        StringBuilder builder = new StringBuilder();
        char ac[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        for (int i = 0; i < b.length; i++)
        {
            builder.append(ac[b[i] >> 4 & 0xf]);
            builder.append(ac[b[i] & 0xf]);
        }

        return builder.toString();
    }

    public static String Encode(String sTmp)
    {
        // Percent-escapes a string byte by byte after converting it to GBK bytes.
        if (sTmp == null)
        {
            return null;
        }

        String sTmpVal = "";
        byte[] bArr = null;
        int nLen = 0;
        try {
            // If GBK is not supported, nLen stays 0 and an empty string is returned.
            bArr = sTmp.getBytes("gbk");
            nLen = bArr.length;
        } catch (UnsupportedEncodingException e) {
            Log.e("verify", "Encode(): "+ e);
            e.printStackTrace();
        }

        for (int i = 0; i < nLen; i++)
        {
            long ch = bArr[i];
            long cch = ch & 0xff;

            // A single quote is copied unchanged, because this check runs before the escape test
            // that also lists it.
            if (ch == '\'')
            {
                sTmpVal = sTmpVal + (char) ch;
                continue;
            }
            
            // Bytes with the high bit set (every multi-byte GBK character) and the listed
            // punctuation become %HH, so a space becomes "%20".
            if ((((cch) & 0x80) != 0)
                    || (ch == '\\') || (ch == '/')
                    || (ch == ':') || (ch == '*')
                    || (ch == '?') || (ch == '<')
                    || (ch == '>') || (ch == '%')
                    || (ch == '&') || (ch == '|')
                    || (ch == '+') || (ch == ' ')
                    || (ch == '[') || (ch == ']')
                    || (ch == '{') || (ch == '}')
                    || (ch == '^') || (ch == '~')
                    || (ch == '`') || (ch == '@')
                    || (ch == '!') || (ch == '$')
                    || (ch == '\'') || (ch == '"')
                    || (ch == ',') || (ch == '-')
                    || (ch == '#') || (ch == ')')
                    || (ch == '(') || (ch == ';') || (ch == '='))
            {
                sTmpVal = sTmpVal + "%";
                sTmpVal = sTmpVal + toHexString(byte2Byte( (byte)cch),"");
                continue;
            }
            // Letters, digits and other unlisted ASCII characters pass through unchanged.
            sTmpVal = sTmpVal + (char) bArr[i];
        }

        return sTmpVal;
    }

    public String getM_strUID() {
        return m_strUID;
    }

    public void setM_strUID(String m_strUID) {
        this.m_strUID = m_strUID;
    }

    public String getRepeatInterval() {
        return m_strSecond;
    }

    public void setRepeatInterval(String sInterval) {
        m_strSecond = sInterval;
    }


    /**
     * Turns the first six characters, read as two-digit YY MM DD, into a day count: "010203" gives
     * 1*360 + 2*30 + 3 = 423.
     */
    private static String calcUserLevel(String sLevel)
    {
        String sRet = "";
        if(sLevel != null && !sLevel.equals(""))
        {                           // 年 月 日
            int nLevel = Integer.parseInt(sLevel.substring(0, 2)) * 360 + Integer.parseInt(sLevel.substring(2, 4)) * 30 + Integer.parseInt(sLevel.substring(4, 6));
            sRet = Integer.toString(nLevel);
            
        }
        return sRet;
    }
    public String getUserLevel() {
        return m_strLevel;
    }

    public void setUserLevel(String m_strLevel) {
        this.m_strLevel = m_strLevel;
    }

    public String getDisplayName() {
        return m_strDisplayName;
    }

    public void setDisplayName(String m_strDisplayName) {
        this.m_strDisplayName = m_strDisplayName;
    }

    public String getFaceUrl() {
        return m_strFace;
    }

    public void setFaceUrl(String m_strFace) {
        this.m_strFace = m_strFace;
    }
    
    public String getLevelOpt() {
		return m_strOpt;
	}

	public void setLevelOpt(String m_strOpt) {
		this.m_strOpt = m_strOpt;
	}

    public String getVipDay() {
		return m_strDay;
	}

	public void setVipDay(String m_strDay) {
		this.m_strDay = m_strDay;
	}
	public String getVipGift() {
		return m_vipGift;
	}

	public void setVipGift(String m_strGift) {
		this.m_vipGift = m_strGift;
	}
	public String getm_strTwoDou() {
		return m_strTwoDou;
	}

	public void setm_strTwoDou(String m_strTwoDou) {
		this.m_strTwoDou = m_strTwoDou;
	}
	public void setM_strNickName(String m_strNickName) {
		this.m_strNickName = m_strNickName;
		
	}
	public String getM_strNickName() {
		return m_strNickName;
	}

}
