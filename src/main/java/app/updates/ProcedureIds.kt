package app.updates

import preferences.AppPrefs

/** The procedures this device follows, kept in AppPrefs "allProids" as a comma list. */
class ProcedureIds {

    /**
     * Null only when the key is absent. Empty entries are dropped: "a,,b" gives [a, b].
     */
    fun getProcedureIds(): ArrayList<String>? =
        AppPrefs.getString("allProids")?.split(",")?.filter { it.isNotEmpty() }?.let { ArrayList(it) }

    fun addProcedureId(id: String) {
        val ids = getProcedureIds() ?: ArrayList()
        // A duplicate id is not added twice.
        if (id !in ids) ids.add(id)
        // An id containing a comma would read back as two ids.
        AppPrefs.putString(ids.joinToString(","), "allProids")
    }

    /** A discharged procedure has the value "discharged" stored under its id. */
    fun isDischarged(id: String): Boolean = AppPrefs.getString(id) == "discharged"
}
