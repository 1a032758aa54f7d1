/*
 * Defines the storage operations for per-account settings, keyed by an int learn id: the
 * auto-update flag and interval, the user id, the first-time flag and the last fetch time. It also
 * keeps one shared instance, which Instance() returns. That field is set as a side effect of
 * constructing any subclass. Instance() therefore returns null until a subclass such as
 * KPTDataBaseImplemetation has been created, and each later construction replaces the previous
 * instance. Whole rows travel as AccountsDisplayData objects, which are inner to the
 * implementation class.
 */
package com.priroto.adaptxt.lipi.database;

import java.util.ArrayList;

/**
 * Contains all the API's related to database operations
 * 
 */
public abstract class KPTDataBaseCore
{
    // =====================================================================
    // / Data Members
    // =====================================================================

    /**
     * Singleton instance
     */
    private static KPTDataBaseCore ourInstance = null;

    // =====================================================================
    // / Initialization Code
    // =====================================================================

    /**
     * Public instance getter<br>
     * 
     * @return {@link KPTDataBaseImplemetation}
     */
    public static KPTDataBaseCore Instance()
    {
        // Returns the subclass object constructed most recently, or null if none has been
        // constructed.
        return ourInstance;
    }

    /**
     * Protected constructor; registers this object as the singleton instance
     */
    protected KPTDataBaseCore()
    {
        // This runs before the subclass constructor body, so the object is already reachable
        // through Instance() while that body is still copying or opening its database.
        ourInstance = this;
    }

    public abstract void deleteLearnType(int learnID);

    public abstract void setAutoUpdateDuration(int learnID, int autoUpdateDuration);

    public abstract void setAutoUpdateStatus(int learnID, Boolean autoUpdateStatus);

    public abstract boolean setFirstTimeCheck(int learnID, Boolean firstTime);

    public abstract void setUserId(int learnID, String socialAccountLoggedUserName);

    public abstract int getAutoUpdateDuration(int learnID);

    public abstract String getLastFetchTime(int learnID);

    public abstract boolean getAutoUpdateStatus(int learnID);

    public abstract String getUserID(int learnID);

    public abstract boolean getFirstTimeCheck(int learnID);

    /**
     * firstTime is a plain int here. The implementation's flag readers treat a stored 1 as true
     * and any other number as false.
     */
    public abstract void setAllValues(int learnID, String userIdName, Boolean autoUpdateStatus, int autoUpdateDuration, int firstTime, String accountlastupdateTime);

    public abstract ArrayList<KPTDataBaseImplemetation.AccountsDisplayData> getCompleteDetails();

    public abstract boolean getAtleastOneAccountsFirstLaunch();

    public abstract boolean getAtleastOneSocialAccountsFirstLaunch();

    public abstract KPTDataBaseImplemetation.AccountsDisplayData getValuesOfAccountType(int learnID);

    public abstract boolean updateFetchTime(int learnID);

    /**
     * The implementation clears the table before inserting the given rows, so the list becomes the
     * full contents rather than an addition.
     */
    public abstract boolean updateAll(ArrayList<KPTDataBaseImplemetation.AccountsDisplayData> accountsDisplayDatas);

    // =====================================================================
    // / End Of Methods
    // =====================================================================
}
