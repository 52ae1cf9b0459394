/*
 * Stores and reads the app's prayer, alert, location and display settings in one private
 * SharedPreferences file. Every setter opens the file and an editor, puts one key, commits it
 * synchronously and closes. Every getter opens, checks contains, then reads the stored value or
 * returns its own fallback, and closes. The prefs and editor fields therefore hold objects only
 * for the length of one call. setDefaults writes a first-run set of values through the same
 * setters, and getPrayerOffsets gathers six per-prayer getters into one array.
 */
package com.BelraRen.prayerPro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.BelraRen.prayerPro.R;

public class PrayerPreferences {
    /**
     * Kept for the life of the object. It is used to reach the preferences file and, in
     * setDefaults, string resources.
     */
    Context context;
    /**
     * Non-null only between open() and close() inside a single method. Touching these fields
     * outside that window would find them null.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public PrayerPreferences(Context cx) {
        this.context = cx;
    }

    /**
     * Every caller uses the same file name, so all instances of this class read and write one
     * shared store. A fresh editor is made on each open, so edits never carry over from one call
     * to the next.
     */
    private void open() {
        prefs = context.getSharedPreferences("PrayerProPrefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Only drops the references. Data already committed stays in the file, and the next method
     * call opens again.
     */
    private void close() {
        editor = null;
        prefs = null;
    }

    /**
     * Each setter commits on its own, so these are separate writes. If the process stops partway,
     * the earlier keys are saved and the later ones are not. The country name is a fixed literal,
     * while the Arabic country name and the city name come from string resources. firstOpen,
     * language, position, ar_city_name, azan_sound_path, ShrooqAlertTime, the font settings and
     * the six prayer offsets are not written here, so they keep earlier values or their getters'
     * fallbacks.
     */
    public void setDefaults() {
        Log.d("PrayerProParameters", "setting intial program values");
        setCountryName("Saudi Arabia");
        setArCountryName(context.getResources().getString(R.string.defCountry));
        setCityName(context.getResources().getString(R.string.defCity));

        setCountry(0);
        setCity(0);
        setMazhab(0);
        setNotificationSound(0);
        setDls(false);
        setCalcMethod(3);
        // setTimeZone takes a float, so the int 3 widens to 3.0f, and getTimeZone returns 3.0.
        setTimeZone(3);
        setAllertAzan(true);
        setAzanSound(0);
        setAzanMethod(0);
        setQyamtanbieh(true);
        setQyamtanbiehTime(0);
        setGom3aAlert(true);
        setGom3aTabkeer(0);
        // These coordinates become the stored location until setLat and setLongitude are called
        // again.
        setLat(21.426666f);
        setLongitude(39.831665f);

        setRank(false);
        setLike(false);
        setShareee(false);
        setShareff(false);
        setOptd(false);

        setSilentDuringPrayer(2);

    }

    /**
     * Same pattern as every setter below. commit writes to disk before it returns, so a getter
     * called right afterwards sees the new value.
     */
    public void setFirstOpen(Boolean b) {
        open();
        editor.putBoolean("firstOpen", b);
        editor.commit();
        close();
    }

    public void setCityChanged(Boolean b) {
        open();
        editor.putBoolean("citychanged", b);
        editor.commit();
        close();
    }

    public void setFirstLang(Boolean b) {
        open();
        editor.putBoolean("firstlang", b);
        editor.commit();
        close();
    }

    public void setCountryName(String s) {
        open();
        editor.putString("country_name", s);
        editor.commit();
        close();
    }

    public void setArCountryName(String s) {
        open();
        editor.putString("ar_country_name", s);
        editor.commit();
        close();
    }

    public void setCityName(String s) {
        open();
        editor.putString("city_name", s);
        editor.commit();
        close();
    }

    public void setArCityName(String s) {
        open();
        editor.putString("ar_city_name", s);
        editor.commit();
        close();
    }

    public void setCountry(int i) {
        open();
        editor.putInt("country", i);
        editor.commit();
        close();
    }

    public void setPosition(int i) {
        open();
        editor.putInt("position", i);
        editor.commit();
        close();
    }

    public void setCity(int i) {
        open();
        editor.putInt("city", i);
        editor.commit();
        close();
    }

    public void setMazhab(int i) {
        open();
        editor.putInt("mazhab", i);
        editor.commit();
        close();
    }

    public void setSilentDuringPrayer(int i) {
        open();
        editor.putInt("silentduringprayer", i);
        editor.commit();
        close();
    }

    public void setNotificationSound(int sound) {
        open();
        editor.putInt("notificationsound", sound);
        editor.commit();
        close();
    }

    /**
     * Stored with putFloat. Reading this key back with any getter other than getFloat would fail
     * on the type.
     */
    public void setTimeZone(float f) {
        open();
        editor.putFloat("timeZone", f);
        editor.commit();
        close();
    }

    public void setLat(float f) {
        open();
        editor.putFloat("lat", f);
        editor.commit();
        close();
    }

    /**
     * The key "longg" must match the one getLongitude reads, or stored longitudes would fall back
     * to 0.
     */
    public void setLongitude(float f) {
        open();
        editor.putFloat("longg", f);
        editor.commit();
        close();
    }

    public void setDls(Boolean b) {
        open();
        editor.putBoolean("dls", b);
        editor.commit();
        close();
    }

    public void setCalcMethod(int i) {
        open();
        editor.putInt("calcmethod", i);
        editor.commit();
        close();
    }

    public void setAllertAzan(Boolean b) {
        open();
        editor.putBoolean("allertazan", b);
        editor.commit();
        close();
    }

    public void setAzanSound(int i) {
        open();
        editor.putInt("azan_sound", i);
        editor.commit();
        close();
    }

    /**
     * No default path is written in setDefaults, so until this is called getAzanSoundPath returns
     * its fallback.
     */
    public void setAzanSoundPath(String s) {
        open();
        editor.putString("azan_sound_path", s);
        editor.commit();
        close();
    }
    public void setAzanMethod(int azanMethod) {
        open();
        editor.putInt("azan_method", azanMethod);
        editor.commit();
        close();
    }

    public void setQyamtanbieh(Boolean b) {
        open();
        editor.putBoolean("qyamtanbieh", b);
        editor.commit();
        close();
    }

    public void setQyamtanbiehTime(int i) {
        open();
        editor.putInt("qyamtanbiehtime", i);
        editor.commit();
        close();
    }

    public void setGom3aAlert(Boolean b) {
        open();
        editor.putBoolean("Gom3aAlert", b);
        editor.commit();
        close();
    }

    public void setGom3aTabkeer(int i) {
        open();
        editor.putInt("Gom3aTabkeer", i);
        editor.commit();
        close();
    }

    public void setShrooqAlertTime(int i) {
        open();
        editor.putInt("ShrooqAlertTime", i);
        editor.commit();
        close();
    }

    // interface preferences
    public void setLanguage(int position) {
        open();
        editor.putInt("language", position);
        editor.commit();
        close();
    }

    public void setLangChanged(Boolean b) {
        open();
        editor.putBoolean("langchanged", b);
        editor.commit();
        close();
    }

    public void setRank(Boolean b) {
        open();
        editor.putBoolean("rank", b);
        editor.commit();
        close();
    }

    public void setLike(Boolean b) {
        open();
        editor.putBoolean("like", b);
        editor.commit();
        close();
    }

    public void setShareff(Boolean b) {
        open();
        editor.putBoolean("shareff", b);
        editor.commit();
        close();
    }

    public void setShareee(Boolean b) {
        open();
        editor.putBoolean("shareee", b);
        editor.commit();
        close();
    }

    public void setOptd(Boolean b) {
        open();
        editor.putBoolean("optd", b);
        editor.commit();
        close();
    }

    public void setFontType(int i) {
        open();
        editor.putInt("fonttype", i);
        editor.commit();
        close();
    }

    public void setFontSize(int i) {
        open();
        editor.putInt("fontsize", i);
        editor.commit();
        close();
    }

    /**
     * The key strings "fagr" and "zuher" must stay exactly as written here and in the matching
     * getters. Otherwise values already saved on devices would no longer be found and would read
     * as 0.
     */
    public void setFajr(int fajr) {
        open();
        editor.putInt("fagr", fajr);
        editor.commit();
        close();
    }

    public void setShrooq(int shrooq) {
        open();
        editor.putInt("shrooq", shrooq);
        editor.commit();
        close();
    }

    public void setZuhr(int zuhr) {
        open();
        editor.putInt("zuher", zuhr);
        editor.commit();
        close();
    }

    public void setAsr(int asr) {
        open();
        editor.putInt("asr", asr);
        editor.commit();
        close();
    }

    public void setMaghrib(int maghrib) {
        open();
        editor.putInt("maghrib", maghrib);
        editor.commit();
        close();
    }

    public void setIsha(int isha) {
        open();
        editor.putInt("isha", isha);
        editor.commit();
        close();
    }

    /**
     * A missing key counts as a first open. A new install reports true until setFirstOpen(false)
     * is stored. The getBoolean default is never reached, because contains was checked first.
     */
    public boolean isFirstOpen() {
        open();
        Boolean b;
        if (prefs.contains("firstOpen")) b = prefs.getBoolean("firstOpen", true);
        else b = true;
        close();
        return b;
    }

    public boolean isLangChanged() {
        open();
        Boolean b;
        if (prefs.contains("langchanged")) b = prefs.getBoolean("langchanged", true);
        else b = true;
        close();
        return b;
    }

    /**
     * Only the else branch decides the result for a missing key, so an absent "firstlang" gives
     * true even though getBoolean's fallback is false.
     */
    public boolean isFirstLang() {
        open();
        Boolean b;
        if (prefs.contains("firstlang")) b = prefs.getBoolean("firstlang", false);
        else b = true;
        close();
        return b;
    }

    /**
     * Returns null when no city name has been stored. After setDefaults it holds the resource
     * default.
     */
    public String getCityName() {
        open();
        String cityName;
        if (prefs.contains("city_name")) cityName = prefs.getString("city_name", null);
        else cityName = null;
        close();
        return cityName;
    }

    /**
     * setDefaults never writes this key, so the result is null until setArCityName is called.
     */
    public String getArCityName() {
        open();
        String cityName;
        if (prefs.contains("ar_city_name")) cityName = prefs.getString("ar_city_name", null);
        else cityName = null;
        close();
        return cityName;
    }

    /**
     * Falls back to 3 rather than 0. setDefaults does not write "position", so 3 is what a fresh
     * install reads.
     */
    public int getPosition() {
        open();
        int position;
        if (prefs.contains("position")) position = prefs.getInt("position", 3);
        else position = 3;
        close();
        return position;
    }

    public int getMazhab() {
        open();
        int mazhab;
        if (prefs.contains("mazhab")) mazhab = prefs.getInt("mazhab", 0);
        else mazhab = 0;
        close();
        return mazhab;
    }

    /**
     * A missing key gives 0, but setDefaults stores 2. The result therefore depends on whether
     * defaults have been applied.
     */
    public int getSilentDuringPrayer() {
        open();
        int silent;
        if (prefs.contains("silentduringprayer")) silent = prefs.getInt("silentduringprayer", 0);
        else silent = 0;
        close();
        return silent;
    }

    public boolean isDls() {
        open();
        Boolean b;
        if (prefs.contains("dls")) b = prefs.getBoolean("dls", false);
        else b = false;
        close();
        return b;
    }

    /**
     * Missing gives 0, while setDefaults stores 3. Code that checks for 0 would see a different
     * value after defaults are written.
     */
    public int getCalcMethod() {
        open();
        int calcmethod;
        if (prefs.contains("calcmethod")) calcmethod = prefs.getInt("calcmethod", 0);
        else calcmethod = 0;
        close();
        return calcmethod;
    }

    /**
     * Missing gives false, while setDefaults stores true. The same split applies to isQyamtanbieh
     * and isGom3aAlert.
     */
    public boolean isAllertAzan() {
        open();
        Boolean b;
        if (prefs.contains("allertazan")) b = prefs.getBoolean("allertazan", false);
        else b = false;
        close();
        return b;
    }

    public int getAzanSound() {
        open();
        int azanSound;
        if (prefs.contains("azan_sound")) azanSound = prefs.getInt("azan_sound", 0);
        else azanSound = 0;
        close();
        return azanSound;
    }

    /**
     * The fallback is a single space, not null. A missing path therefore still yields a non-null,
     * non-empty string.
     */
    public String getAzanSoundPath() {
        open();
        String azanSound;
        if (prefs.contains("azan_sound_path")) azanSound = prefs.getString("azan_sound_path", " ");
        else azanSound = " ";
        close();
        return azanSound;
    }

    /**
     * Missing gives 0.0. After setDefaults it is 3.0.
     */
    public float getTimeZone() {
        open();
        float f;
        if (prefs.contains("timeZone")) f = prefs.getFloat("timeZone", 0);
        else f = 0;
        close();
        return f;
    }

    /**
     * Missing gives 0. After setDefaults it returns 21.426666f, and getLongitude returns
     * 39.831665f.
     */
    public float getLat() {
        open();
        float f;
        if (prefs.contains("lat")) f = prefs.getFloat("lat", 0);
        else f = 0;
        close();
        return f;
    }

    public float getLongitude() {
        open();
        float f;
        if (prefs.contains("longg")) f = prefs.getFloat("longg", 0);
        else f = 0;
        close();
        return f;
    }

    public int getAzanMethod() {
        open();
        int azanMethod;
        if (prefs.contains("azan_method")) azanMethod = prefs.getInt("azan_method", 0);
        else azanMethod = 0;
        close();
        return azanMethod;
    }

    public boolean isQyamtanbieh() {
        open();
        Boolean b;
        if (prefs.contains("qyamtanbieh")) b = prefs.getBoolean("qyamtanbieh", false);
        else b = false;
        close();
        return b;
    }

    public int getQyamtanbiehTime() {
        open();
        int i;
        if (prefs.contains("qyamtanbiehtime")) i = prefs.getInt("qyamtanbiehtime", 0);
        else i = 0;
        close();
        return i;
    }

    public boolean isGom3aAlert() {
        open();
        Boolean b;
        if (prefs.contains("Gom3aAlert")) b = prefs.getBoolean("Gom3aAlert", false);
        else b = false;
        close();
        return b;
    }

    public int getGom3aTabkeer() {
        open();
        int i;
        if (prefs.contains("Gom3aTabkeer")) i = prefs.getInt("Gom3aTabkeer", 0);
        else i = 0;
        close();
        return i;
    }

    /**
     * setDefaults does not write this key, so it reads 0 until setShrooqAlertTime is called.
     */
    public int getShrooqAlertTime() {
        open();
        int i;
        if (prefs.contains("ShrooqAlertTime")) i = prefs.getInt("ShrooqAlertTime", 0);
        else i = 0;
        close();
        return i;
    }

    /**
     * Not written by setDefaults. A fresh install reads 0, as do getFontType and getFontSize.
     */
    public int getLanguage() {
        open();
        int l;
        if (prefs.contains("language")) l = prefs.getInt("language", 0);
        else l = 0;
        close();
        return l;
    }

    public int getFontType() {
        open();
        int fontType;
        if (prefs.contains("fonttype")) fontType = prefs.getInt("fonttype", 0);
        else fontType = 0;
        close();
        return fontType;
    }

    public int getFontSize() {
        open();
        int fontSize;
        if (prefs.contains("fontsize")) fontSize = prefs.getInt("fontsize", 0);
        else fontSize = 0;
        close();
        return fontSize;
    }

    /**
     * The six prayer getters fall back to 0 and are never written by setDefaults. A stored 0 and a
     * missing key therefore read the same.
     */
    public int getFajr() {
        open();
        int fajr;
        if (prefs.contains("fagr")) fajr = prefs.getInt("fagr", 0);
        else fajr = 0;
        close();
        return fajr;
    }

    public int getZuhr() {
        open();
        int zuhr;
        if (prefs.contains("zuher")) zuhr = prefs.getInt("zuher", 0);
        else zuhr = 0;
        close();
        return zuhr;
    }

    public int getShrooq() {
        open();
        int shrooq;
        if (prefs.contains("shrooq")) shrooq = prefs.getInt("shrooq", 0);
        else shrooq = 0;
        close();
        return shrooq;
    }

    public int getAsr() {
        open();
        int asr;
        if (prefs.contains("asr")) asr = prefs.getInt("asr", 0);
        else asr = 0;
        close();
        return asr;
    }

    public int getMaghrib() {
        open();
        int maghrib;
        if (prefs.contains("maghrib")) maghrib = prefs.getInt("maghrib", 0);
        else maghrib = 0;
        close();
        return maghrib;
    }

    public int getIsha() {
        open();
        int isha;
        if (prefs.contains("isha")) isha = prefs.getInt("isha", 0);
        else isha = 0;
        close();
        return isha;
    }

    /**
     * Each prayer's stored offset in minutes. The order is fixed as fajr, shrooq, zuhr, asr,
     * maghrib, isha, so index 1 is shrooq, not zuhr. Each entry is 0 when its key was never stored.
     */
    public int[] getPrayerOffsets() {
        // Each getter opens and closes on its own, so this performs six separate reads in the
        // fixed array order.
        return new int[]{getFajr(), getShrooq(), getZuhr(), getAsr(), getMaghrib(), getIsha()};
    }

    /**
     * setDefaults stores false, and a missing key also gives false. The result is the same before
     * and after defaults, and isOptd behaves the same way.
     */
    public boolean isRank() {
        open();
        Boolean b;
        if (prefs.contains("rank")) b = prefs.getBoolean("rank", false);
        else b = false;
        close();
        return b;
    }

    public boolean isOptd() {
        open();
        Boolean b;
        if (prefs.contains("optd")) b = prefs.getBoolean("optd", false);
        else b = false;
        close();
        return b;
    }


}
