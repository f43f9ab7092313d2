/*
 * Gathers what is needed to place a VoIP call: destination, business, channel, caller and callee
 * display data, content, trace and extra data. Five constructors take a growing argument list, so
 * the shorter ones leave later fields null, and toMap turns the object into a string map holding
 * only the fields that carry text. pageId comes from the parent class and is set by every
 * constructor.
 */
package ctrip.android.call.bean;

import android.text.TextUtils;

import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.Map;

@ProguardKeep
public class VoipCallParam extends CallParam {
    /**
     * All fields are public and mutable; toMap reads their current values each time it runs, so
     * changes made after construction show up in the next map.
     */
    public String destinationType;
    public String destinationNumber;
    public String businessName;
    public String channelNumber;
    public String callType;
    public String toUserAvatar;
    public String toUserName;
    public String fromUserName;
    public String fromUserAvatar;
    public String extData;
    public String toAppId;
    public String toUserId;
    public String content;
    public String traceContent;

    /**
     * The nine-argument form leaves traceContent, extData, toUserId, toAppId, fromUserName and
     * fromUserAvatar null.
     */
    public VoipCallParam(String callType, String destinationType, String destinationNumber,
                         String businessName, String channelNumber, String toUserAvatar, String toUserName, String _content, String pageId) {
        this.callType = callType;
        this.destinationType = destinationType;
        this.destinationNumber = destinationNumber;
        this.businessName = businessName;
        this.channelNumber = channelNumber;
        this.toUserAvatar = toUserAvatar;
        this.toUserName = toUserName;
        this.content = _content;
        this.pageId = pageId;
    }

    /**
     * Same as the nine-argument form plus traceContent; extData, the two target ids and the
     * from-user fields stay null.
     */
    public VoipCallParam(String callType, String destinationType, String destinationNumber,
                         String businessName, String channelNumber, String toUserAvatar, String toUserName, String _content, String pageId,String _traceContent) {
        this.callType = callType;
        this.destinationType = destinationType;
        this.destinationNumber = destinationNumber;
        this.businessName = businessName;
        this.channelNumber = channelNumber;
        this.toUserAvatar = toUserAvatar;
        this.toUserName = toUserName;
        this.content = _content;
        this.pageId = pageId;
        this.traceContent = _traceContent;
    }
    /**
     * Adds extData to the ten-argument form; toUserId, toAppId and the from-user fields stay null.
     */
    public VoipCallParam(String callType, String destinationType, String destinationNumber,
                         String businessName, String channelNumber, String toUserAvatar, String toUserName, String _content, String pageId,String _traceContent,String _extData) {
        this.callType = callType;
        this.destinationType = destinationType;
        this.destinationNumber = destinationNumber;
        this.businessName = businessName;
        this.channelNumber = channelNumber;
        this.toUserAvatar = toUserAvatar;
        this.toUserName = toUserName;
        this.content = _content;
        this.pageId = pageId;
        this.traceContent = _traceContent;
        this.extData = _extData;
    }
    /**
     * Takes toUserId before toAppId, so swapping the last two arguments silently stores each id in
     * the other field.
     */
    public VoipCallParam(String callType, String destinationType, String destinationNumber,
                         String businessName, String channelNumber, String toUserAvatar, String toUserName, String _content, String pageId,String _traceContent,String _extData,String toUserId,String toAppId) {
        this.callType = callType;
        this.destinationType = destinationType;
        this.destinationNumber = destinationNumber;
        this.businessName = businessName;
        this.channelNumber = channelNumber;
        this.toUserAvatar = toUserAvatar;
        this.toUserName = toUserName;
        this.content = _content;
        this.pageId = pageId;
        this.traceContent = _traceContent;
        this.extData = _extData;
        this.toAppId = toAppId;
        this.toUserId = toUserId;
    }

    /**
     * The only constructor that fills every declared field, adding fromUserName and fromUserAvatar
     * after the two target ids.
     */
    public VoipCallParam(String callType, String destinationType, String destinationNumber,
                         String businessName, String channelNumber, String toUserAvatar, String toUserName, String _content, String pageId,String _traceContent,String _extData,String toUserId,String toAppId,String fromUserName,String fromUserAvatar) {
        this.callType = callType;
        this.destinationType = destinationType;
        this.destinationNumber = destinationNumber;
        this.businessName = businessName;
        this.channelNumber = channelNumber;
        this.toUserAvatar = toUserAvatar;
        this.toUserName = toUserName;
        this.content = _content;
        this.pageId = pageId;
        this.traceContent = _traceContent;
        this.extData = _extData;
        this.toAppId = toAppId;
        this.toUserId = toUserId;
        this.fromUserName = fromUserName;
        this.fromUserAvatar = fromUserAvatar;
    }

    /**
     * Leaves every field declared here null; callers fill them by direct assignment.
     */
    public VoipCallParam() {

    }

    @Override
    public String getPageId() {
        return pageId;
    }

    /**
     * Builds a fresh HashMap on each call whose keys match the field names; TextUtils.isEmpty
     * skips both null and "" values, and callType is never added. Example: destinationType
     * "toCtripAgent", businessName "" and the rest null yield the one-entry map
     * {destinationType=toCtripAgent}. Because the map is new each time, callers may change it
     * without touching this object.
     */
    public Map<String,String> toMap(){
        Map<String,String> info = new HashMap<>();
        if(!TextUtils.isEmpty(this.destinationType)){
            info.put("destinationType",this.destinationType);
        }
        if(!TextUtils.isEmpty(this.destinationNumber)){
            info.put("destinationNumber",this.destinationNumber);
        }
        if(!TextUtils.isEmpty(this.businessName)){
            info.put("businessName",this.businessName);
        }
        if(!TextUtils.isEmpty(this.channelNumber)){
            info.put("channelNumber",this.channelNumber);
        }
        // pageId is inherited yet emitted like the local fields, under the "pageId" key.
        if(!TextUtils.isEmpty(this.pageId)){
            info.put("pageId",this.pageId);
        }
        if(!TextUtils.isEmpty(this.toUserAvatar)){
            info.put("toUserAvatar",this.toUserAvatar);
        }
        if(!TextUtils.isEmpty(this.toUserName)){
            info.put("toUserName",this.toUserName);
        }
        if(!TextUtils.isEmpty(this.content)){
            info.put("content",this.content);
        }
        if(!TextUtils.isEmpty(this.traceContent)){
            info.put("traceContent",this.traceContent);
        }
        if(!TextUtils.isEmpty(this.extData)){
            info.put("extData",this.extData);
        }
        if(!TextUtils.isEmpty(this.toUserId)){
            info.put("toUserId",this.toUserId);
        }
        if(!TextUtils.isEmpty(this.toAppId)){
            info.put("toAppId",this.toAppId);
        }
        if(!TextUtils.isEmpty(this.fromUserName)){
            info.put("fromUserName",this.fromUserName);
        }
        if(!TextUtils.isEmpty(this.fromUserAvatar)){
            info.put("fromUserAvatar",this.fromUserAvatar);
        }
        return info;
    }

    /**
     * Getters exist only for some fields; toUserId, toAppId, extData, the from-user fields and
     * callType are read through the public fields.
     */
    public String getBusinessName() {
        return businessName;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getContent() {
        return content;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public String getDestinationType() {
        return destinationType;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public String getToUserName() {
        return toUserName;
    }

    /**
     * Returns the raw trace text, which toMap also emits under the "traceContent" key when it is
     * non-empty.
     */
    public String getTraceContent() {
        return traceContent;
    }
}
