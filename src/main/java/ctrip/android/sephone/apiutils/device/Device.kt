package ctrip.android.sephone.apiutils.device

/**
 * Mutable snapshot of device, OS, memory, disk, CPU, screen and identifier readings that a caller
 * fills field by field. Only systemName is fixed, and toString prints all fields as one line.
 */
class Device {
    /**
     * Declared val, so it is the one field callers cannot reassign.
     */
    val systemName = "android"
    var mac = ""
    var kernelVersion = ""
    var osName = ""
    var netNodeName = ""
    /**
     * Numeric fields start at zero, so an unfilled reading cannot be told apart from a real zero.
     */
    var uptime: Long = 0
    var kernOsrelease = ""
    var screen = ""
    var kernOsversion = ""
    var totalMemory: Long = 0
    var activeMemory: Long = 0
    var freeDiskSpace: Long = 0
    var darwinBuild = ""
    var freeMemory: Long = 0
    /**
     * volume and brightness are Floats starting at 0f, and the shown code sets no range for them.
     */
    var volume = 0f
    var totalDiskSpace: Long = 0
    var machine = ""
    var localeIdentifier = ""
    var hostName = ""
    var model = ""
    var battery = ""
    var systemVersion = ""
    var idfv = ""
    var idfa = ""
    var usedDiskSpace: Long = 0
    var phoneType = ""
    var CPUUsageForApp = ""
    var usedMemory: Long = 0
    var cpuStyle = ""
    var cpuCount = 0
    var inActiveMemory: Long = 0
    var activeCpuCount = 0
    var kernVersion = ""
    var wiredMemory: Long = 0
    var ramSize: Long = 0
    var phoneName = ""
    var timezone = ""
    var bootTime: Long = 0
    var brightness = 0f
    var androidId1 = ""
    var androidId2 = ""
    var androidId3 = ""
    /**
     * Fields appear in declaration order, with strings in single quotes and numbers bare; a newly
     * added field shows up only if it is also added to this template.
     */
    override fun toString(): String {
        return "Device(systemName='$systemName', mac='$mac', kernelVersion='$kernelVersion', osName='$osName', netNodeName='$netNodeName', uptime=$uptime, kernOsrelease='$kernOsrelease', screen='$screen', kernOsversion='$kernOsversion', totalMemory=$totalMemory, activeMemory=$activeMemory, freeDiskSpace=$freeDiskSpace, darwinBuild='$darwinBuild', freeMemory=$freeMemory, volume=$volume, totalDiskSpace=$totalDiskSpace, machine='$machine', localeIdentifier='$localeIdentifier', hostName='$hostName', model='$model', battery='$battery', systemVersion='$systemVersion', idfv='$idfv', idfa='$idfa', usedDiskSpace=$usedDiskSpace, phoneType='$phoneType', CPUUsageForApp='$CPUUsageForApp', usedMemory=$usedMemory, cpuStyle='$cpuStyle', cpuCount=$cpuCount, inActiveMemory=$inActiveMemory, activeCpuCount=$activeCpuCount, kernVersion='$kernVersion', wiredMemory=$wiredMemory, ramSize=$ramSize, phoneName='$phoneName', timezone='$timezone', bootTime=$bootTime, brightness=$brightness, androidId1='$androidId1', androidId2='$androidId2', androidId3='$androidId3')"
    }


}
