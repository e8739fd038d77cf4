/*
 * Maps a billing account to the database through JPA, with OpenJPA's persistence-capable contract
 * written out in the class. The account holds cascaded bills and credits, a currency, a
 * delinquency policy id, a default payment authorizer, a delinquent flag and a low-funds threshold
 * kept as a decimal string. Public accessors go through private static pcGet/pcSet helpers. When a
 * StateManager is attached, these helpers report each read and write to it by field index;
 * otherwise they touch the field directly. The state manager loads and saves field values through
 * the replace, provide and copy methods, which number this class's seven fields after those
 * inherited from GroupEntity. A static initializer registers the field metadata with PCRegistry
 * when the class loads.
 */
package com.ibm.cfs.persistence.jpa.resources.billing;

import com.ibm.cfs.core.resources.Identifiable;
import com.ibm.cfs.core.resources.billing.MoneyRelated;
import com.ibm.cfs.persistence.jpa.resources.GroupEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Entity
public class AccountEntity extends GroupEntity implements MoneyRelated, Identifiable, PersistenceCapable
{
    /**
     * Cascade ALL applies every entity operation on the account, removal included, to each bill in
     * the list as well. This is managed field 0 of this class.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private List<BillEntity> bills = new ArrayList<BillEntity>();

    /**
     * Managed field 1 of this class, cascaded the same way as bills.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private List<CreditEntity> credits = new ArrayList<CreditEntity>();

    /**
     * The Java Currency
     */
    @Basic
    private java.util.Currency currency;

    /**
     * The delinquency policy to be associated with this account
     */
    @Basic
    private String delinquencyPolicyId;

    /**
     * Low funds threshold, stored in its decimal string form
     */
    @Basic
    private String lowFundsThreshold;

    /***
     * The default bill service to use
     */
    @Basic
    private String defaultPaymentAuthorizer;

    /***
     * Whether the account is delinquent
     */
    @Basic
    private boolean isDelinquent;


    /**
     * A public no-arg constructor is needed by JPA, by pcNewInstance and by the static
     * registration at the end of the class.
     */
    public AccountEntity() {
        super();
    }

    /**
     * The account number has no column of its own; it is the id inherited from GroupEntity, so
     * setting one replaces the other.
     */
    public String getAccountNumber() {
        return getId();
    }

    public void setAccountNumber(final String accountNumber) {
        this.setId(accountNumber);
    }

    /**
     * Returns the entity's own list, not a copy, so changes made by callers go straight into the
     * persistent collection.
     */
    public List<BillEntity> getBills() {
        return pcGetbills(this);
    }

    public void setBills(final List<BillEntity> bills) {
        pcSetbills(this, bills);
    }

    public boolean isDelinquent() {
        return pcGetisDelinquent(this);
    }

    public void setIsDelinquent(final boolean isDelinquent) {
        pcSetisDelinquent(this, isDelinquent);
    }

    public List<CreditEntity> getCredits() {
        return pcGetcredits(this);
    }

    public void setCredits(final List<CreditEntity> credits) {
        pcSetcredits(this, credits);
    }

    public void setCurrency(final java.util.Currency currency) {
        pcSetcurrency(this, currency);
    }

    public java.util.Currency getCurrency() {
        // An unset currency falls back to the currency of the JVM's default locale without storing
        // it. Currency.getInstance throws IllegalArgumentException when that locale's country has
        // no supported currency.
        return pcGetcurrency(this) == null ? java.util.Currency.getInstance(java.util.Locale.getDefault()) : pcGetcurrency(this);
    }

    public String getDelinquencyPolicy() {
        return pcGetdelinquencyPolicyId(this);
    }

    public void setDelinquencyPolicy(final String delinquencyPolicyId) {
        pcSetdelinquencyPolicyId(this, delinquencyPolicyId);
    }

    /**
     * A null threshold is stored as null. Otherwise it is stored as BigDecimal.toString: for
     * example, 10.50 is stored as "10.50", keeping its scale of 2, and a value with scale -3 and
     * unscaled value 1 is stored as "1E+3".
     */
    public void setLowFundsThreshold(final BigDecimal lowFundsThreshold) {
        if (lowFundsThreshold == null)
            pcSetlowFundsThreshold(this, null);
        else
            pcSetlowFundsThreshold(this, lowFundsThreshold.toString());
    }

    public BigDecimal getLowFundsThreshold() {
        // Parses the stored string back with new BigDecimal, so "10.50" returns 10.50 with the
        // same scale. The field is read twice, so the state manager is notified twice.
        return (pcGetlowFundsThreshold(this) == null ? null : new BigDecimal(pcGetlowFundsThreshold(this)));
    }

    public String getDefaultPaymentAuthorizer() {
        return pcGetdefaultPaymentAuthorizer(this);
    }

    public void setDefaultPaymentAuthorizer(final String defaultPaymentAuthorizer) {
        pcSetdefaultPaymentAuthorizer(this, defaultPaymentAuthorizer);
    }

    @Override
    public int hashCode() {
        // With an id, the hash is 31*(527+id.hashCode())+1. With no id but a name, it is
        // 16368+name.hashCode(). With neither, it is the constant 16369. Accounts that equals
        // treats as equal therefore share a hash.
        int result = 17;
        result = 31 * result + (getId() == null ? 1 : getId().hashCode());
        result = 31 * result + (getId() != null || getName() == null ? 1 : getName().hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this)
            return true;
        // Accounts match by id when this one has an id, and by name when neither has one.
        if (obj instanceof AccountEntity) {
            // Two distinct accounts with neither an id nor a name never compare equal. An account
            // with an id never equals one without.
            if (getId() != null)
                return getId().equals(((AccountEntity) obj).getId());
            else
                return ((AccountEntity) obj).getId() == null && getName() != null && getName().equals(((AccountEntity) obj).getName());
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder buff = new StringBuilder();

        // Reads go through the pc accessors, so an attached state manager sees each field being
        // accessed, just as with the public getters.
        buff.append("AccountEnity #" + getAccountNumber() + "\n");
        buff.append("- Bills: " + pcGetbills(this).size() + "\n");
        buff.append("- Threshold: " + pcGetlowFundsThreshold(this) + "\n");
        buff.append("- Currency: " + pcGetcurrency(this) + "\n");
        buff.append("- Policy: " + pcGetdelinquencyPolicyId(this) + "\n");
        buff.append("- Name: " + this.getName() + "\n");
        buff.append("- Description: " + this.getDescription() + "\n");
        buff.append("- Owner: " + this.getOwner() + "\n");
        buff.append("- Members: " + this.getMembers() + "\n");
        buff.append("- Deployments: " + this.getDeployments() + "\n");
        buff.append("- IsDelinquent: " + pcGetisDelinquent(this) + "\n");

        return buff.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // JPA Enhanced Methods


    @Override
    public int pcGetEnhancementContractVersion()
    {
        return 1468245;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the static field
     * initializers below can call this method without handling exceptions.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e
                .getMessage());
        }
    }

    @Override
    protected void pcClearFields()
    {
        // Inherited fields are cleared first, then this class's fields are set to their Java
        // defaults.
        super.pcClearFields();
        this.bills = null;
        this.credits = null;
        this.currency = null;
        this.defaultPaymentAuthorizer = null;
        this.delinquencyPolicyId = null;
        this.isDelinquent = false;
        this.lowFundsThreshold = null;
    }


    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields)
    {
        // Creates a blank instance bound to the given state manager. This overload also fills the
        // key fields from objectId after clearing, so the id survives the clear.
        AccountEntity entity = new AccountEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        entity.pcCopyKeyFieldsFromObjectId(objectId);
        return entity;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields)
    {
        AccountEntity entity = new AccountEntity();
        if (clearFields) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        return entity;
    }

    protected static int pcGetManagedFieldCount()
    {
        // The 7 must stay equal to the length of pcFieldNames and of the other metadata arrays.
        // The total is also the starting index for any subclass's fields.
        return 7 + GroupEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int index)
    {
        // Absolute indices cover the inherited fields first. For example, if GroupEntity manages 5
        // fields, index 7 is relative 2, which is currency, and index 3 goes to the superclass.
        int relative = index - pcInheritedFieldCount;
        if (relative < 0)
        {
            super.pcReplaceField(index);
            return;
        }
        switch (relative)
        {
        case 0:
            // The state manager supplies a value for field 0, and it is cast to the raw List type.
            this.bills = ((List)this.pcStateManager.replaceObjectField(this, index));
            return;
        case 1:
            this.credits = ((List)this.pcStateManager.replaceObjectField(this, index));
            return;
        case 2:
            this.currency = ((Currency)this.pcStateManager.replaceObjectField(this, index));
            return;
        case 3:
            this.defaultPaymentAuthorizer = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.delinquencyPolicyId = this.pcStateManager.replaceStringField(this, index);
            return;
        case 5:
            this.isDelinquent = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 6:
            this.lowFundsThreshold = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            // Any index beyond this class's seven fields is rejected.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] indices)
    {
        // Fields are replaced one by one in the order the caller gives.
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    @Override
    public void pcProvideField(int index)
    {
        // Uses the same index split as pcReplaceField, but hands the current values to the state
        // manager instead of taking new ones.
        int relative = index - pcInheritedFieldCount;
        if (relative < 0)
        {
            super.pcProvideField(index);
            return;
        }
        switch (relative)
        {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.bills);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.credits);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.currency);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.defaultPaymentAuthorizer);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, index, this.delinquencyPolicyId);
            return;
        case 5:
            this.pcStateManager.providedBooleanField(this, index, this.isDelinquent);
            return;
        case 6:
            this.pcStateManager.providedStringField(this, index, this.lowFundsThreshold);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] indices)
    {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    protected void pcCopyField(AccountEntity source, int index)
    {
        // Copies one field from another instance of this class, with the same absolute numbering
        // as the other field methods.
        int relative = index - pcInheritedFieldCount;
        if (relative < 0)
        {
            super.pcCopyField(source, index);
            return;
        }
        switch (relative)
        {
        case 0:
            // Only the reference is copied, so both entities then share the same bills list.
            this.bills = source.bills;
            return;
        case 1:
            this.credits = source.credits;
            return;
        case 2:
            this.currency = source.currency;
            return;
        case 3:
            this.defaultPaymentAuthorizer = source.defaultPaymentAuthorizer;
            return;
        case 4:
            this.delinquencyPolicyId = source.delinquencyPolicyId;
            return;
        case 5:
            this.isDelinquent = source.isDelinquent;
            return;
        case 6:
            this.lowFundsThreshold = source.lowFundsThreshold;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object other, int[] indices)
    {
        AccountEntity source = (AccountEntity)other;
        // Copying is allowed only between instances managed by the same state manager, and that
        // manager must not be null.
        if (source.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(source, indices[i]);
        }
    }

    private static final List pcGetbills(AccountEntity entity)
    {
        // A detached or transient entity has no state manager, so the field is read directly.
        if (entity.pcStateManager == null) {
            return entity.bills;
        }
        int i = pcInheritedFieldCount + 0;
        // The state manager is told of the read before the field is returned, so it can load the
        // value first.
        entity.pcStateManager.accessingField(i);
        return entity.bills;
    }

    private static final void pcSetbills(AccountEntity entity, List bills)
    {
        if (entity.pcStateManager == null)
        {
            entity.bills = bills;
            return;
        }
        // With a state manager, the write is reported with the old and new values and not assigned
        // here. The field changes only when the manager writes it back, for example through
        // pcReplaceField.
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.bills, bills, 0);
    }

    private static final List pcGetcredits(AccountEntity entity)
    {
        if (entity.pcStateManager == null) {
            return entity.credits;
        }
        int i = pcInheritedFieldCount + 1;
        entity.pcStateManager.accessingField(i);
        return entity.credits;
    }

    private static final void pcSetcredits(AccountEntity entity, List credits)
    {
        if (entity.pcStateManager == null)
        {
            entity.credits = credits;
            return;
        }
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 1, entity.credits, credits, 0);
    }

    private static final Currency pcGetcurrency(AccountEntity entity)
    {
        if (entity.pcStateManager == null) {
            return entity.currency;
        }
        // Currency is managed field 2, after bills and credits.
        int i = pcInheritedFieldCount + 2;
        entity.pcStateManager.accessingField(i);
        return entity.currency;
    }

    private static final void pcSetcurrency(AccountEntity entity, Currency currency)
    {
        if (entity.pcStateManager == null)
        {
            entity.currency = currency;
            return;
        }
        // Currency is reported as an object field, while the string fields below use
        // settingStringField.
        entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 2, entity.currency, currency, 0);
    }

    private static final String pcGetdefaultPaymentAuthorizer(AccountEntity entity)
    {
        if (entity.pcStateManager == null) {
            return entity.defaultPaymentAuthorizer;
        }
        int i = pcInheritedFieldCount + 3;
        entity.pcStateManager.accessingField(i);
        return entity.defaultPaymentAuthorizer;
    }

    private static final void pcSetdefaultPaymentAuthorizer(AccountEntity entity, String defaultPaymentAuthorizer)
    {
        if (entity.pcStateManager == null)
        {
            entity.defaultPaymentAuthorizer = defaultPaymentAuthorizer;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 3, entity.defaultPaymentAuthorizer, defaultPaymentAuthorizer, 0);
    }

    private static final String pcGetdelinquencyPolicyId(AccountEntity entity)
    {
        if (entity.pcStateManager == null) {
            return entity.delinquencyPolicyId;
        }
        int i = pcInheritedFieldCount + 4;
        entity.pcStateManager.accessingField(i);
        return entity.delinquencyPolicyId;
    }

    private static final void pcSetdelinquencyPolicyId(AccountEntity entity, String delinquencyPolicyId)
    {
        if (entity.pcStateManager == null)
        {
            entity.delinquencyPolicyId = delinquencyPolicyId;
            return;
        }
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 4, entity.delinquencyPolicyId, delinquencyPolicyId, 0);
    }

    private static final boolean pcGetisDelinquent(AccountEntity entity)
    {
        if (entity.pcStateManager == null) {
            return entity.isDelinquent;
        }
        // The delinquent flag is managed field 5, a primitive boolean reported through the
        // boolean-specific calls.
        int i = pcInheritedFieldCount + 5;
        entity.pcStateManager.accessingField(i);
        return entity.isDelinquent;
    }

    private static final void pcSetisDelinquent(AccountEntity entity, boolean isDelinquent)
    {
        if (entity.pcStateManager == null)
        {
            entity.isDelinquent = isDelinquent;
            return;
        }
        entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 5, entity.isDelinquent, isDelinquent, 0);
    }

    private static final String pcGetlowFundsThreshold(AccountEntity entity)
    {
        if (entity.pcStateManager == null) {
            return entity.lowFundsThreshold;
        }
        int i = pcInheritedFieldCount + 6;
        entity.pcStateManager.accessingField(i);
        return entity.lowFundsThreshold;
    }

    private static final void pcSetlowFundsThreshold(AccountEntity entity, String lowFundsThreshold)
    {
        if (entity.pcStateManager == null)
        {
            entity.lowFundsThreshold = lowFundsThreshold;
            return;
        }
        // The threshold is managed field 6, the last one, matching the final entry of
        // pcFieldNames.
        entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 6, entity.lowFundsThreshold, lowFundsThreshold, 0);
    }

    /**
     * Caches for Class lookups, filled lazily by the conditional expressions in the static
     * initializers below.
     */
    static Class groupEntityClass, listClass, currencyClass, stringClass, accountEntityClass;

    /**
     * Computed once at class initialization from GroupEntity. Every absolute index in this class
     * is this value plus 0 to 6.
     */
    private static int pcInheritedFieldCount = GroupEntity.pcGetManagedFieldCount();
    /**
     * Position in this array is the relative field index, so it must match the switch cases and
     * the pc accessors.
     */
    private static String[] pcFieldNames = { "bills", "credits", "currency", "defaultPaymentAuthorizer", "delinquencyPolicyId", "isDelinquent", "lowFundsThreshold" };
    /**
     * Parallel to pcFieldNames: two List entries, one Currency entry, the primitive boolean type
     * at position 5, and String entries elsewhere.
     */
    private static Class[] pcFieldTypes = { listClass != null ? listClass : (listClass = loadClass("java.util.List")), listClass != null ? listClass : (listClass = loadClass("java.util.List")), currencyClass != null ? currencyClass : (currencyClass = loadClass("java.util.Currency")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), Boolean.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) };
    /**
     * One flag per field, in the same order as pcFieldNames.
     */
    private static byte[] pcFieldFlags = { 5, 5, 26, 26, 26, 26, 26 };
    /**
     * Registered as the persistent superclass, whose fields come before this class's in the
     * numbering.
     */
    private static Class pcPCSuperclass = groupEntityClass != null ? groupEntityClass : (groupEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.GroupEntity"));

    static {
        // The static block is placed after the metadata fields, so the arrays are initialized
        // before registration. It passes a fresh instance whose pcNewInstance methods can create
        // further instances.
        PCRegistry.register(accountEntityClass != null ? accountEntityClass : (accountEntityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "AccountEntity", new AccountEntity());
    }

}
