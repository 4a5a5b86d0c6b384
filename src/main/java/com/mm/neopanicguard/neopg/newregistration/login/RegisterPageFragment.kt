package com.mm.neopanicguard.neopg.newregistration.login

import androidx.fragment.app.Fragment

/**
 * The register page of LoginRegisterFragment's pager; the host's own buttons act on the selected tab.
 */
class RegisterPageFragment : Fragment()
