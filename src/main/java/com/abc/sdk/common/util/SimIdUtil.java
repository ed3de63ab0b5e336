/*
 * Gathers the phone's device IDs (getDeviceId) and subscriber IDs (getSubscriberId) from every
 * telephony source it can reach, and reads the default SIM operator and network operator name.
 * collectDeviceIds and collectSubscriberIds first ask each TelephonyManager found under the names
 * in SERVICE_NAMES. They then ask four reflective readers for dual-SIM builds, passing
 * SIM_SLOT_FIRST to read device IDs or SIM_SLOT_SECOND to read subscriber IDs. Every candidate
 * passes isValidId and is deduplicated through a HashMap. All manager lookups except the
 * "phone_msim" one in getMSimIds check READ_PHONE_STATE first and yield null when it is not
 * granted.
 */
package com.abc.sdk.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimIdUtil
{
    /**
     * The two slot constants act as a selector: SIM_SLOT_FIRST makes each reflective reader fetch
     * device IDs and SIM_SLOT_SECOND subscriber IDs, in each case for both SIMs. In getMSimIds
     * they are also passed as the subscription indexes 0 and 1.
     */
    private static final int SIM_SLOT_FIRST = 0;
    private static final int SIM_SLOT_SECOND = 1;
    
    /**
     * In the shown code this value is used only as one more service name in SERVICE_NAMES.
     */
    private static final String DOUBLE_SIM_TAG = "SpreadDoubleSim";
    
    /**
     * Each name is handed to Context.getSystemService. A name that yields no TelephonyManager,
     * including one that returns null, is skipped by the collect loops.
     */
    private static String[] SERVICE_NAMES = new String[]{ "phone", "phone1", "phone2", DOUBLE_SIM_TAG };

    /**
     * Accepts an ID whose untrimmed length is 11 to 19 characters and whose trimmed form is not
     * one repeated character. Example: "123456789012345" (15 chars) passes, fifteen zeros fail,
     * and a 20-character string fails on length alone. Null gives false rather than an exception.
     */
    public static Boolean isValidId(String id)
    {
        Boolean result = false;
        if (id == null)
        {
            return result;
        }
        Integer length = id.length();
        if (length > 10 && length < 20)
        {
            // 去除无效串，诸如："00000000000000000" 、 "11111111111111111"
            result = !isAllSameChar(id.trim());
        }
        return result;
    }
    
    
    /**
     * Returns distinct valid device IDs from all sources, in HashMap iteration order rather than
     * the order in which they were found. Each source fails on its own: an exception from one
     * manager, or a null list from one reader, drops only that source's IDs. When nothing is found
     * the result is an empty list, never null.
     */
    public static List<String> collectDeviceIds(Context context)
    {
        Map<String, String> deviceIdMap = new HashMap<String, String>();
        List<String> deviceIdList = new ArrayList<String>();
        List<String> idList = new ArrayList<String>();
        String deviceId = null;
        for (String serviceName : SimIdUtil.SERVICE_NAMES)
        {
            // 获取TelephonyManager
            TelephonyManager manager = TelephonyManagerFactory.getManager(context, serviceName);
            if (manager != null)
            {
                try
                {
                    // Any exception here, for example a SecurityException, is swallowed so the
                    // loop moves on to the next service name. The value is stored as returned;
                    // only the validity check uses the trimmed form.
                    deviceId = manager.getDeviceId(); // IMEI
                    if (deviceId != null && SimIdUtil.isValidId(deviceId.trim()))
                    {
                        idList.add(deviceId);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        
        
        // 取出手机上插卡情况默认
        List<String> msimIdList = SimIdUtil.getMSimIds(context, SimIdUtil.SIM_SLOT_FIRST);
        // A reader returns null when its hidden API is missing or fails, so both null and empty
        // results are skipped.
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        msimIdList = SimIdUtil.getGeminiIds(context, SimIdUtil.SIM_SLOT_FIRST);
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        msimIdList = getDefaultIds(context, SimIdUtil.SIM_SLOT_FIRST);
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        msimIdList = getPhoneConstantIds(context, SimIdUtil.SIM_SLOT_FIRST);
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        // 去重
        for (String str : idList)
        {
            // Every ID is checked again here. Putting each one as a map key with a dummy value
            // leaves one entry per distinct string.
            if (str != null && SimIdUtil.isValidId(str.trim()))
            {
                deviceIdMap.put(str, "");
            }
        }
        for (String key : deviceIdMap.keySet())
        {
            deviceIdList.add(key);
        }
        return deviceIdList;
    }



    /**
     * Reads two IDs, for subscription indexes 0 and 1, through the hidden MSimTelephonyManager
     * found under the "phone_msim" service. Slot 0 calls getDeviceId(int) for both indexes and
     * slot 1 calls getSubscriberId(int); any other slot leaves both strings empty and gives an
     * empty list. There is no READ_PHONE_STATE check here. A missing class, service or method, or
     * a null return (trim then throws), makes the whole call return null, so one empty SIM also
     * discards the other SIM's ID.
     */
    public static List<String> getMSimIds(Context context, int slot)
    {
        try
        {
            Class<?> mSimManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            Object msTelephonyManager = context.getSystemService("phone_msim");
            if (msTelephonyManager == null)
            {
                return null;
            }
            String imei = "";
            String imsi = "";
            if (slot == SimIdUtil.SIM_SLOT_FIRST)
            {
                Method getDeviceIdMethod = mSimManagerClass.getMethod("getDeviceId", int.class);
                imei = ((String) getDeviceIdMethod.invoke(msTelephonyManager, SimIdUtil.SIM_SLOT_FIRST)).trim();
                imsi = ((String) getDeviceIdMethod.invoke(msTelephonyManager, SimIdUtil.SIM_SLOT_SECOND)).trim();
            }
            else if (slot == SimIdUtil.SIM_SLOT_SECOND)
            {
                Method getSubscriberIdMethod = mSimManagerClass.getMethod("getSubscriberId", int.class);
                imei = ((String) getSubscriberIdMethod.invoke(msTelephonyManager, SimIdUtil.SIM_SLOT_FIRST)).trim();
                imsi = ((String) getSubscriberIdMethod.invoke(msTelephonyManager, SimIdUtil.SIM_SLOT_SECOND)).trim();
            }
            // Only values that pass isValidId are kept, in index order 0 then 1.
            List<String> result = new ArrayList<String>();
            if (SimIdUtil.isValidId(imei))
            {
                result.add(imei);
            }
            if (SimIdUtil.isValidId(imsi))
            {
                result.add(imsi);
            }
            return result;
        }
        catch (Exception e)
        {
        }
        return null;
    }



    
    
    /**
     * True when every character equals the first one. An empty string counts as all-same because
     * the loop never runs, so isValidId rejects input that trims to nothing. Null gives false.
     */
    private static Boolean isAllSameChar(String id)
    {
        Boolean result = false;
        if (id == null)
        {
            return result;
        }

        char firstChar = '0';
        if (id.length() > 0)
        {
            firstChar = id.charAt(0);
        }
        result = true;
        for (int i = 0; i < id.length(); i++)
        {
            if (firstChar != id.charAt(i))
            {
                result = false;
                break;
            }
        }
        return result;
    }
    

    
    /**
     * Does the same work as collectDeviceIds, but for subscriber IDs. It runs the same
     * service-name loop with getSubscriberId, then the four readers with SIM_SLOT_SECOND, with the
     * same validity filter and unordered dedup. When nothing is found it returns an empty list,
     * not null.
     */
    public static List<String> collectSubscriberIds(Context context)
    {
        Map<String, String> subscriberIdMap = new HashMap<String, String>();
        List<String> subscriberIdList = new ArrayList<String>();
        List<String> idList = new ArrayList<String>();
        String subscriberId = null;
        for (String serviceName : SimIdUtil.SERVICE_NAMES)
        {
            // 获取TelephonyManager
            TelephonyManager manager = TelephonyManagerFactory.getManager(context, serviceName);
            if (manager != null)
            {
                try
                {
                    // A failure for one service name is swallowed so the remaining names are still
                    // tried.
                    subscriberId = manager.getSubscriberId(); // IMSI
                    if (subscriberId != null && SimIdUtil.isValidId(subscriberId.trim()))
                    {
                        idList.add(subscriberId);
                    }
                }
                catch (Exception e)
                {
                }
            }
            
        }
        
        // 取出手机上插卡情况
        List<String> msimIdList = SimIdUtil.getMSimIds(context, SimIdUtil.SIM_SLOT_SECOND);
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        msimIdList = SimIdUtil.getGeminiIds(context, SimIdUtil.SIM_SLOT_SECOND);
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        msimIdList = getDefaultIds(context, SimIdUtil.SIM_SLOT_SECOND);
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        msimIdList = getPhoneConstantIds(context, SimIdUtil.SIM_SLOT_SECOND);
        if (msimIdList != null)
        {
            if (msimIdList.size() > 0)
            {
                idList.addAll(msimIdList);
            }
        }

        // 去重
        for (String str : idList)
        {
            if (str != null && SimIdUtil.isValidId(str.trim()))
            {
                subscriberIdMap.put(str, "");
            }
        }
        for (String key : subscriberIdMap.keySet())
        {
            subscriberIdList.add(key);
        }
        return subscriberIdList;
    }


    
    /**
     * 通过Gemini接口获取双卡信息
     *
     */
    private static List<String> getGeminiIds(Context context, int slot)
    {
        // Calls the hidden getDeviceIdGemini(int) (slot 0) or getSubscriberIdGemini(int) (slot 1)
        // on the default manager, once for each SIM. Null comes back in these cases: permission is
        // missing, the internal Phone class or the Gemini method does not exist, slot is neither 0
        // nor 1 (the empty method name is not found), or either call returns null.
        try
        {
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (tm == null) return null;

            Integer geminiSim1;
            Integer geminiSim2;
            Class<?> clsPhone = Class.forName("com.android.internal.telephony.Phone");
            try
            {
                // The SIM indexes come from the Phone class's GEMINI_SIM_1 and GEMINI_SIM_2
                // constants; if those fields are absent, the catch falls back to 0 and 1. A
                // missing Phone class is not covered by this inner try: Class.forName above throws
                // straight to the outer catch.
                Field sim1Field = clsPhone.getField("GEMINI_SIM_1");
                sim1Field.setAccessible(true);
                geminiSim1 = (Integer) sim1Field.get(null);
                Field sim2Field = clsPhone.getField("GEMINI_SIM_2");
                sim2Field.setAccessible(true);
                geminiSim2 = (Integer) sim2Field.get(null);
            }
            catch (Exception e)
            {
                geminiSim1 = 0; // 默认第一张卡
                geminiSim2 = 1; // 默认第二张卡
            }
            String phoneId1 = "";
            String phoneId2 = "";
            String geminiMethod = "";
            if (slot == SimIdUtil.SIM_SLOT_FIRST)
            { // IMEI
                geminiMethod = "getDeviceIdGemini";
            }
            else if (slot == SimIdUtil.SIM_SLOT_SECOND)
            { // IMSI
                geminiMethod = "getSubscriberIdGemini";
            }
            // getDeclaredMethod finds only methods declared on TelephonyManager itself, not
            // inherited ones.
            Method method = TelephonyManager.class.getDeclaredMethod(geminiMethod, int.class);

            phoneId1 = ((String) method.invoke(tm, geminiSim1)).trim();
            phoneId2 = ((String) method.invoke(tm, geminiSim2)).trim();

            List<String> result = new ArrayList<String>();
            if (SimIdUtil.isValidId(phoneId1))
            {
                result.add(phoneId1);
            }
            if (SimIdUtil.isValidId(phoneId2))
            {
                result.add(phoneId2);
            }
            return result;
        }
        catch (Exception e1)
        {
        }

        return null;
    }

    

    /**
     * 根据服务名称获取Telephony对象
     * 
     * @param context
     *            Context
     * @param serviceName
     *            ServiceName
     * @return TelephonyManager
     */
    private static TelephonyManager getTelephonyManager(Context context, String serviceName)
    {
        // Returns null for a null context, when READ_PHONE_STATE is not granted, or when the named
        // service is missing or is not a TelephonyManager (instanceof is false for null).
        if (context == null) return null;

        // 检查是否具有READ_PHONE_STATE权限
        int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
        {
            return null;
        }

        Object service = context.getSystemService(serviceName);
        if (service instanceof TelephonyManager)
        {
            return (TelephonyManager) service;
        }
        return null;
    }
    
    /**
     * 工厂类
     */
    private static class TelephonyManagerFactory
    {
        /**
         * 根据服务名称获取管理器实例对象
         * 
         * @param context
         *            Context
         * @param serviceName
         *            String
         * @return TelephonyManager
         */
        public static TelephonyManager getManager(Context context, String serviceName)
        {
            try
            {
                // Any runtime exception from the lookup is logged and turned into null, so callers
                // need only a null check.
                return SimIdUtil.getTelephonyManager(context, serviceName);
            }
            catch (Exception e)
            {
                Logger.log("Invoke TelephonyManagerFactory factory fail," + e.getMessage());
            }
            return null;
        }
    }
    
    
    /**
     * 获取默认的卡opeator信息
     * 
     */
    public static String getSimOperator(Context context)
    {
        // Returns "" when there is no permission or manager, or when the call throws; otherwise it
        // returns whatever getSimOperator reports for the default SIM.
        String simOpeator = "";
        try
        {
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (tm == null)
            {
                return simOpeator;
            }
            simOpeator = tm.getSimOperator();
        }
        catch (Exception e1)
        {
        }

        return simOpeator;
    }

    /**
     * 查找TelephonyManager实例对象
     * 
     */
    private static TelephonyManager getDefaultTelephonyManager(Context context)
    {
        // Runs the same checks as getTelephonyManager, but always for Context.TELEPHONY_SERVICE.
        // getGeminiIds, getDefaultIds, getPhoneConstantIds and both operator getters go through
        // it, so without READ_PHONE_STATE they all return null or "".
        if (context == null) return null;

        // 检查是否具有READ_PHONE_STATE权限
        int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
        {
            return null;
        }

        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (service instanceof TelephonyManager)
        {
            return (TelephonyManager) service;
        }
        return null;
    }

    /**
     * 获取当前网络运营商
     * 
     * @param context
     * @return
     */
    public static String getNetworkOperatorName(Context context)
    {
        // The result stays "" without permission or when the call throws.
        String operatorName = "";
        try
        {
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (tm == null)
            {
                return operatorName;
            }
            operatorName = tm.getNetworkOperatorName();
        }
        catch (Exception e1)
        {
        }

        return operatorName;

    }

    /**
     * 通过TelephonyManager.getDefault获取两张卡的IMEI或IMSI
     * 
     * @param context
     *            Context
     * @param slot
     *            0取IMEI，1取IMSI
     * @return 有效的ID列表
     */
    private static List<String> getDefaultIds(Context context, int slot)
    {

        // Asks the hidden static TelephonyManager.getDefault(int) for one manager per SIM index,
        // then reads getDeviceId (slot 0) or getSubscriberId (slot 1) from each. Only one pair of
        // strings is filled for a given slot, so the list holds at most two IDs. A reflection
        // failure before the reads gives null; a failed read gives a list. For example, if the
        // second manager is null, the first SIM's ID is still returned.
        try
        {
            
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (tm == null)
            {
                return null;
            }

            Integer geminiSim1;
            Integer geminiSim2;
            Class<?> clsPhone = Class.forName("com.android.internal.telephony.Phone");
            try
            {
                Field sim1Field = clsPhone.getField("GEMINI_SIM_1");
                sim1Field.setAccessible(true);
                geminiSim1 = (Integer) sim1Field.get(null);
                Field sim2Field = clsPhone.getField("GEMINI_SIM_2");
                sim2Field.setAccessible(true);
                geminiSim2 = (Integer) sim2Field.get(null);
            }
            catch (Exception ne)
            {
                geminiSim1 = 0; // 默认第一张卡
                geminiSim2 = 1; // 默认第二张卡
            }

            Method getDefaultMethod = TelephonyManager.class.getMethod("getDefault", int.class);
            // getDefault is static, so Method.invoke ignores the tm receiver passed here.
            TelephonyManager defaultTeleManager1 = (TelephonyManager) getDefaultMethod.invoke(tm, geminiSim1);
            TelephonyManager defaultTeleManager2 = (TelephonyManager) getDefaultMethod.invoke(tm, geminiSim2);
            String imei1 = "";
            String imei2 = "";
            String imsi1 = "";
            String imsi2 = "";
            if (slot == SimIdUtil.SIM_SLOT_FIRST)
            {
                try
                {
                    imei1 = defaultTeleManager1.getDeviceId().trim();
                    imei2 = defaultTeleManager2.getDeviceId().trim();
                }
                catch (Exception ie)
                {
                    // 读取失败时保留已取得的值
                }
            }
            else if (slot == SimIdUtil.SIM_SLOT_SECOND)
            {
                try
                {
                    imsi1 = defaultTeleManager1.getSubscriberId().trim();
                    imsi2 = defaultTeleManager2.getSubscriberId().trim();
                }
                catch (Exception ie)
                {
                    // 读取失败时保留已取得的值
                }
            }

            List<String> result = new ArrayList<String>();
            if (SimIdUtil.isValidId(imei1))
            {
                result.add(imei1);
            }
            if (SimIdUtil.isValidId(imei2))
            {
                result.add(imei2);
            }
            if (SimIdUtil.isValidId(imsi1))
            {
                result.add(imsi1);
            }
            if (SimIdUtil.isValidId(imsi2))
            {
                result.add(imsi2);
            }
            return result;

        }
        catch (Exception e)
        {

        }
        return null;
    }


    /**
     * 通过PhoneConstants的卡号常量获取两张卡的IMEI或IMSI
     * 
     * @param context
     *            Context
     * @param slot
     *            0取IMEI，1取IMSI
     * @return 有效的ID列表
     */
    private static List<String> getPhoneConstantIds(Context context, int slot)
    {

        // Does the same two-SIM read as getGeminiIds, but takes the indexes from
        // PhoneConstants.SIM_ID_1 and SIM_ID_2 (falling back to 0 and 1) and uses the indexed
        // getDeviceId(int) or getSubscriberId(int) overloads. A missing PhoneConstants class or
        // overload, or a null ID from either SIM, gives null. A slot other than 0 or 1 gives an
        // empty list.
        try
        {
            TelephonyManager tm = getDefaultTelephonyManager(context);
            if (tm == null)
            {
                return null;
            }
            
            Class<?> phoneClass = Class.forName("com.android.internal.telephony.PhoneConstants");
            Integer simId1;
            Integer simId2;
            try
            {
                Field sim1Field = phoneClass.getField("SIM_ID_1");
                sim1Field.setAccessible(true);
                simId1 = (Integer) sim1Field.get(null);

                Field sim2Field = phoneClass.getField("SIM_ID_2");
                sim2Field.setAccessible(true);
                simId2 = (Integer) sim2Field.get(null);
            }
            catch (Exception e)
            {
                simId1 = 0;
                simId2 = 1;
            }

            String imei1 = "";
            String imei2 = "";
            String imsi1 = "";
            String imsi2 = "";
            if (slot == SimIdUtil.SIM_SLOT_FIRST)
            {
                Method getter = TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class);

                imei1 = ((String) getter.invoke(tm, simId1)).trim();
                imei2 = ((String) getter.invoke(tm, simId2)).trim();
            }
            else if (slot == SimIdUtil.SIM_SLOT_SECOND)
            {
                Method getter1 = TelephonyManager.class.getDeclaredMethod("getSubscriberId", int.class);

                imsi1 = ((String) getter1.invoke(tm, simId1)).trim();
                imsi2 = ((String) getter1.invoke(tm, simId2)).trim();

            }
            List<String> result = new ArrayList<String>();
            if (SimIdUtil.isValidId(imei1))
            {
                result.add(imei1);
            }
            if (SimIdUtil.isValidId(imei2))
            {
                result.add(imei2);
            }
            if (SimIdUtil.isValidId(imsi1))
            {
                result.add(imsi1);
            }
            if (SimIdUtil.isValidId(imsi2))
            {
                result.add(imsi2);
            }

            return result;
        }
        catch (Exception e)
        {

        }
        return null;
    }
}
