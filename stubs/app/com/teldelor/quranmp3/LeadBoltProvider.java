package com.teldelor.quranmp3;

/** Stand-in for the LeadBolt ad network that this build does not include (see AbsentAdNetwork). */
public class LeadBoltProvider extends AbsentAdNetwork {
}
