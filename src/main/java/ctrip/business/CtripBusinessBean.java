/*
 * A serializable, cloneable bean that carries a service payload, either as raw bytes or as a JSON
 * string, together with its charset name and service code. It also holds a cache key, a primary
 * key, a cached size and a processing time, and every field is read and written through plain
 * accessors with no checks.
 */
package ctrip.business;

import java.io.Serializable;

public class CtripBusinessBean implements Serializable, Cloneable
{

    @NO_PERSISTENCE
    protected byte dataBody[];
    @NO_PERSISTENCE
    protected String realServiceCode;
    @NO_PERSISTENCE
    protected String charsetName;
    @NO_PERSISTENCE
    protected String jsonBody;
    public int cachedSerializedSize;
    public int pk;
    private String cacheKey;
    @NO_PERSISTENCE
    private long processingDataBodyTime;
    @NO_PERSISTENCE
    private static final long serialVersionUID = 1L;

    /**
     * Starts the three strings at empty rather than null and the cached size at -1; dataBody and
     * cacheKey stay null until they are set.
     */
    public CtripBusinessBean()
    {
        realServiceCode = "";
        charsetName = "";
        jsonBody = "";
        cachedSerializedSize = -1;
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the same dataBody array with its
     * source.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        return (CtripBusinessBean)super.clone();
    }

    public String toString()
    {
        // Leaves out dataBody, cacheKey and the processing time.
        return (new StringBuilder()).append("CtripBusinessBean{realServiceCode='").append(realServiceCode).append('\'').append(", charsetName='").append(charsetName).append('\'').append(", jsonBody='").append(jsonBody).append('\'').append(", cachedSerializedSize=").append(cachedSerializedSize).append(", pk=").append(pk).append('}').toString();
    }

    public String cacheKey()
    {
        return cacheKey;
    }

    public void clean()
    {
    }

    public String getCharsetName()
    {
        return charsetName;
    }

    public byte[] getDataBody()
    {
        return dataBody;
    }

    public String getJsonBody()
    {
        return jsonBody;
    }

    public long getProcessingDataBodyTime()
    {
        return processingDataBodyTime;
    }

    public String getRealServiceCode()
    {
        return realServiceCode;
    }

    /**
     * Always reports valid in this class; nothing is checked.
     */
    public boolean isValidate()
    {
        return true;
    }

    public void setCacheKey(String key)
    {
        cacheKey = key;
    }

    public void setCharsetName(String name)
    {
        charsetName = name;
    }

    public void setDataBody(byte body[])
    {
        dataBody = body;
    }

    public void setJsonBody(String body)
    {
        jsonBody = body;
    }

    public void setProcessingDataBodyTime(long time)
    {
        processingDataBodyTime = time;
    }

    public void setRealServiceCode(String code)
    {
        realServiceCode = code;
    }
}
