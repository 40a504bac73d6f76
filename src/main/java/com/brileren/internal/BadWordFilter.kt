package com.brileren.internal

import java.text.Normalizer
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Bộ lọc từ ngữ bậy cho tên nhân vật (SplayGameSDK.validateName, filterBadWords).
 *
 * Danh sách đi kèm SDK trong assets/bad_words.txt: mỗi dòng một từ, dòng bắt đầu bằng "re:" là
 * một biểu thức chính quy (cho từ ngắn cần ranh giới từ), dòng bắt đầu bằng "#" là chú thích.
 * Từ được so không phân biệt hoa thường (so trên chữ thường), ở bất kỳ đâu trong chuỗi (WordFilter);
 * biểu thức chính quy viết bằng chữ thường.
 */
object BadWordFilter {

    /**
     * Khóa đọc khi kiểm tra hay che từ; khóa ghi khi [load] thay danh sách.
     */
    @JvmField
    val lock = ReentrantReadWriteLock()

    @JvmField
    var wordFilter = WordFilter()

    @JvmField
    var regexPatterns: List<Regex> = emptyList()

    /**
     * Đọc danh sách trên một luồng riêng rồi gọi [callback] với null, hoặc với lỗi khi không
     * đọc được (danh sách cũ được giữ nguyên).
     */
    @JvmStatic
    fun load(callback: (Exception?) -> Unit) {
        val context = ActivityTracker.currentActivity()?.applicationContext
        Thread {
            try {
                if (context == null) {
                    throw IllegalStateException("SDK chưa được khởi tạo")
                }
                val words = WordFilter()
                val patterns = ArrayList<Regex>()
                context.assets.open("bad_words.txt").bufferedReader(Charsets.UTF_8).useLines { lines ->
                    for (raw in lines) {
                        val line = normalize(raw.trim())
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue
                        }
                        if (line.startsWith("re:")) {
                            patterns.add(Regex(line.substring(3)))
                        } else {
                            words.addWord(toLower(line))
                        }
                    }
                }
                lock.writeLock().lock()
                try {
                    wordFilter = words
                    regexPatterns = patterns
                } finally {
                    lock.writeLock().unlock()
                }
                callback(null)
            } catch (e: Exception) {
                callback(e)
            }
        }.start()
    }

    /**
     * Đưa chữ tiếng Việt về dạng dựng sẵn (NFC), để "ồ" gõ kiểu tổ hợp cũng khớp danh sách.
     */
    @JvmStatic
    fun normalize(text: String): String {
        return Normalizer.normalize(text, Normalizer.Form.NFC)
    }

    @JvmStatic
    fun containsBadWord(text: String): Boolean {
        val normalized = normalize(text)
        lock.readLock().lock()
        try {
            val lowered = toLower(normalized)
            return wordFilter.containsInnerWord(lowered) || regexPatterns.any { it.containsMatchIn(lowered) }
        } finally {
            lock.readLock().unlock()
        }
    }

    /**
     * Thay mỗi ký tự của từ bậy bằng '*', ví dụ "đồ chó đẻ" thành "đồ ******".
     */
    @JvmStatic
    fun censor(text: String): String {
        lock.readLock().lock()
        try {
            val lowered = toLower(text)
            val ranges = ArrayList<MatchRange>()
            // Từ dài nhất bắt đầu ở mỗi vị trí; như containsInnerWord, từ một ký tự không tính
            for (i in lowered.indices) {
                var state = wordFilter.root
                var end = -1
                for (j in i until lowered.length) {
                    state = state.cache[lowered[j]] as TrieNode? ?: break
                    if (state.loaded && j > i) {
                        end = j + 1
                    }
                }
                if (end > 0) {
                    ranges.add(MatchRange(i, end))
                }
            }
            for (pattern in regexPatterns) {
                for (match in pattern.findAll(lowered)) {
                    if (match.value.isNotEmpty()) {
                        ranges.add(MatchRange(match.range.first, match.range.last + 1))
                    }
                }
            }
            Collections.sort(ranges, MatchRangeStartComparator())
            val chars = text.toCharArray()
            var maskedUntil = 0
            for (range in ranges) {
                for (k in maxOf(range.start, maskedUntil) until range.end) {
                    chars[k] = '*'
                }
                maskedUntil = maxOf(maskedUntil, range.end)
            }
            return String(chars)
        } finally {
            lock.readLock().unlock()
        }
    }

    /**
     * Chữ thường từng ký tự, giữ nguyên độ dài để vị trí khớp với chuỗi gốc.
     */
    private fun toLower(text: String): String {
        val chars = CharArray(text.length) { Character.toLowerCase(text[it]) }
        return String(chars)
    }
}
