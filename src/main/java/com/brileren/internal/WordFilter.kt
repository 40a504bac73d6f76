/*
 * Keeps words in a character trie whose nodes map each character to a child in cache and set
 * loaded where a word ends, and addWord builds the paths that both lookups walk.
 */
package com.brileren.internal

class WordFilter {

  val root = TrieNode()

  operator fun contains(word: String): Boolean {
    var currentState = root

    for (character in word) {
      currentState = currentState.cache[character] as TrieNode? ?: return false
    }
    return currentState.loaded
  }

  fun containsInnerWord(text: String): Boolean {
    val arrCharacter = text.toCharArray()

    for (i in arrCharacter.indices) {
      var currentState = root
      for (j in i until arrCharacter.size) {
        currentState = currentState.cache[arrCharacter[j]] as TrieNode? ?: break
        // The j > i check skips one-letter words: with "ab" added, "xaby" matches at i=1, j=2, but
        // an added "a" never matches.
        if (currentState.loaded && j > i) {
          return true
        }
      }
    }
    return false
  }

  fun addWord(newWord: String) {
    var currentState = root
    for (character in newWord) {
      currentState = currentState.cache.getOrPut(character) { TrieNode() } as TrieNode
    }
    currentState.loaded = true
  }

}
