package app.shared

/** Container of declarations, such as a class or a package. */
interface KDeclarationContainer
