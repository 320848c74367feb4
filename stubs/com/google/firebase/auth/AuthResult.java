// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth), an outside sign-in service:
// the result type of signInWithCredential's Task. The app reads no member of it (it reads
// FirebaseAuth.getCurrentUser() instead), so the stand-in declares none.
package com.google.firebase.auth;

public interface AuthResult {
}
