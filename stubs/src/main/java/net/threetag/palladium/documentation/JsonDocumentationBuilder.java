// Stand-in for Palladium's JsonDocumentationBuilder: only the members un_origin calls.
package net.threetag.palladium.documentation;

public class JsonDocumentationBuilder {
}
