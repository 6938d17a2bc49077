package applications.ease.com.easereceiverapp.registeruser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.errorui.navigateSafely
import app.velrivo.async.CountdownListener
import com.cyrilin.receiver.R

/**
 * The "connectFrag" of the registration graph, reached once the terms are accepted and by Back
 * from both ways on: register a new patient, or join one with an access code.
 */
class ConnectFrag : Fragment(), CountdownListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_connect, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller is found once per view and shared by both listeners.
        val navController = NavHostFragment.findNavController(this)
        // Each button leaves connectFrag through its own action. Back from either destination
        // returns here.
        view.findViewById<Button>(R.id.registerPatientButton).setOnClickListener {
            navController.navigateSafely(R.id.action_connectFrag_to_registerPatientFrag)
        }
        view.findViewById<Button>(R.id.haveAccessCodeButton).setOnClickListener {
            navController.navigateSafely(R.id.action_connectFrag_to_receivedInvitationFrag)
        }
    }
}
