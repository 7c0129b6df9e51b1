/*
 * Wraps a nullable list of Challenges entries under the name objects.
 */
package com.galtavik.paction.dataModel

class ChallengeObjects(
    val objects:List<Challenges>?
)
