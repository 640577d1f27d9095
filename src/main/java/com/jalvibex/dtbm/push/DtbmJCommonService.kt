package com.jalvibex.dtbm.push

import cn.jpush.android.service.JCommonService

/**
 * 极光推送通用服务
 */
class DtbmJCommonService : JCommonService()
