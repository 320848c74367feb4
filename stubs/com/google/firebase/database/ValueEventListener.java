// Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase.database), an
// outside service's callback: the stand-in DatabaseReference calls onDataChange at once with what
// the process has stored at the reference's path.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
