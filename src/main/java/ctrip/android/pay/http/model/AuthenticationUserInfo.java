/*
 * Holds a name, an identity document type code and a document number. equals, hashCode and
 * toString are built from exactly these three fields, so instances can be compared by value and
 * used as hash keys.
 */
package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/*
* 用户验证信息
*/
public class AuthenticationUserInfo implements Serializable {

    /**
     * Fixed serialization version id; changing it breaks reading instances serialized under the
     * old value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 身份证名字
     */
    public String name;
    /**
     * 证件类型
     */
    public Integer idType;
    /**
     * 证件号
     */
    public String idNum;


    /**
     * Stores the three values as given with no checks; idType is a boxed Integer, so null is
     * allowed and is kept.
     */
    public AuthenticationUserInfo(String name, Integer idType, String idNum) {
        this.name = name;
        this.idType = idType;
        this.idNum = idNum;
    }

    public AuthenticationUserInfo() {
    }

    /**
     * Gets the name.
     *
     * @return {@link String}
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name.
     *
     * @param name the name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the idType.
     *
     * @return {@link Integer}
     */
    public Integer getIdType() {
        return this.idType;
    }

    /**
     * Sets the idType.
     *
     * @param idType the idType.
     */
    public void setIdType(Integer idType) {
        this.idType = idType;
    }

    /**
     * Gets the idNum.
     *
     * @return {@link String}
     */
    public String getIdNum() {
        return this.idNum;
    }

    /**
     * Sets the idNum.
     *
     * @param idNum the idNum.
     */
    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object == null) {
            return equal;
        }
        // Exact class match means subclass instances never compare equal to this class.
        if (this.getClass() != object.getClass()) {
            return equal;
        }
        AuthenticationUserInfo target = (AuthenticationUserInfo) object;
        // Objects.equals compares idType by value, so two separately boxed Integers holding the
        // same number still match.
        equal = Objects.equals(this.name, target.name)
                && Objects.equals(this.idType, target.idType)
                && Objects.equals(this.idNum, target.idNum);
        return equal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With all three fields null, the result runs 1 → 31 → 961 → 29791.
        result = prime * result + ((null == name) ? 0 : name.hashCode());
        result = prime * result + ((null == idType) ? 0 : idType.hashCode());
        result = prime * result + ((null == idNum) ? 0 : idNum.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The output includes idNum in full along with name and idType.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("idType", idType)
                .add("idNum", idNum)
                .toString();
    }
}
