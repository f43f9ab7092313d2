/*
 * Value object for a person being verified: a name, an identity-document type code and the
 * document number. Equality, hashing and the string form all cover those three fields.
 */
package ctrip.android.payv2.http.model;

import ctrip.android.pay.foundation.util.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * 验证用户
 */
public class AuthenticationUserInfo implements Serializable {

    /**
     * 序列ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 姓名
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
     * Copies the three arguments straight into the fields; nulls are accepted and remain null.
     */
    public AuthenticationUserInfo(String name, Integer idType, String idNum) {
        super();
        this.name = name;
        this.idType = idType;
        this.idNum = idNum;
    }

    public AuthenticationUserInfo() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIdType() {
        return idType;
    }

    public void setIdType(Integer idType) {
        this.idType = idType;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Only the exact same class qualifies, then each field is compared with Objects.equals,
        // where null matches only null.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final AuthenticationUserInfo that = (AuthenticationUserInfo) obj;
        return Objects.equals(this.name, that.name)
                && Objects.equals(this.idType, that.idType)
                && Objects.equals(this.idNum, that.idNum);
    }

    @Override
    public int hashCode() {
        // With name null, idType 2 and idNum null, the steps give 31, then 31*31+2 = 963, then
        // 963*31 = 29853, since Integer 2 hashes to 2 and null adds 0.
        int result = 1;
        result = 31 * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = 31 * result + ((this.idType == null) ? 0 : this.idType.hashCode());
        result = 31 * result + ((this.idNum == null) ? 0 : this.idNum.hashCode());
        return result;

    }

    @Override
    public String toString() {
        // Shows all three fields, idNum included, in declaration order.
        return MoreObjects.toStringHelper(this)
                .add("name", this.name)
                .add("idType", this.idType)
                .add("idNum", this.idNum)
                .toString();
    }
}
