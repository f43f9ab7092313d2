/*
 * Adds the mapping payload to the common reply; data stays null when the reply omits it.
 */
package com.lantalio.faceverify.data.res;

import com.lantalio.faceverify.data.info.ErrorCodeMappingsData;

/**
 * Reply of fetchErrorCodeMappings.
 */
public class ErrorCodeMappingsResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public ErrorCodeMappingsData data;
}
