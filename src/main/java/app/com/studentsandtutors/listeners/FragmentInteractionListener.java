package app.com.studentsandtutors.listeners;

public interface FragmentInteractionListener {

    /**
     * Lets a list fragment report a selected id and position.
     */
    void onListFragmentInteraction(String id, int pos);
}
