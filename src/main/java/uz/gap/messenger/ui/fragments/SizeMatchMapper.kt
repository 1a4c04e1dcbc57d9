package uz.gap.messenger.ui.fragments

//checks if the sizes of both lists are equal
class SizeMatchMapper(private val referenceList: ArrayList<*>): io.reactivex.functions.Function<List<Boolean>, Boolean> {
    /**
     * Compares counts only; the Boolean values themselves are never read.
     */
    override fun apply(t: List<Boolean>): Boolean {
        return t.size == referenceList.size
    }
}
