/*
 * A Hibernate id generator that keeps an identifier already set on the entity. It asks the parent
 * UUIDGenerator for a new UUID only when that identifier is null.
 */
package br.com.seltebex.tramitacaoprocesso.model.comum;

import java.io.Serializable;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.UUIDGenerator;

public class UuidAtribuivelOuGerado extends UUIDGenerator {
	@Override
	public Serializable generate(SharedSessionContractImplementor session, Object object) {
		Serializable atribuido = session.getEntityPersister(null, object).getIdentifier(object, session);

		return atribuido != null ? atribuido : super.generate(session, object);
	}
}
