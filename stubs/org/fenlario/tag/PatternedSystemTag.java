// Host stand-in: patterned system tag: a format such as "name::{token}" whose tokens are read back from the tag
// rows of a resource.
package org.fenlario.tag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenlario.core.db.DatabaseFacade;

public class PatternedSystemTag {
    private static final Pattern TOKEN = Pattern.compile("\\{(\\w+)}");

    private final String format;
    private final String resourceType;
    private final Pattern pattern;

    public PatternedSystemTag(String format, Class<?> resourceClass) {
        this.format = format;
        this.resourceType = resourceClass.getSimpleName();
        StringBuilder regex = new StringBuilder("(?s)");
        Matcher matcher = TOKEN.matcher(format);
        int last = 0;
        while (matcher.find()) {
            regex.append(Pattern.quote(format.substring(last, matcher.start()))).append("(?<").append(matcher.group(1)).append(">.*)");
            last = matcher.end();
        }
        this.pattern = Pattern.compile(regex.append(Pattern.quote(format.substring(last))).toString());
    }

    /**
     * Tags the resource, every token of the format standing for the value.
     */
    public void create(String resourceUuid, String value) {
        DatabaseFacade.get().persist(new SystemTagVO(resourceUuid, resourceType, TOKEN.matcher(format).replaceAll(Matcher.quoteReplacement(value))));
    }

    public boolean hasTag(String resourceUuid) {
        return findTag(resourceUuid) != null;
    }

    public String getTokenByResourceUuid(String resourceUuid, String token) {
        Matcher matcher = findTag(resourceUuid);
        return matcher == null ? null : matcher.group(token);
    }

    private Matcher findTag(String resourceUuid) {
        return DatabaseFacade.get().getEntityManager()
                .createQuery("select t.tag from SystemTagVO t where t.resourceUuid = :uuid and t.resourceType = :type", String.class)
                .setParameter("uuid", resourceUuid).setParameter("type", resourceType).getResultList().stream()
                .map(pattern::matcher).filter(Matcher::matches).findFirst().orElse(null);
    }
}
