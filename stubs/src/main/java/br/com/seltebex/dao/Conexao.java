/*
 * Working replacement of the maker's library class br.com.seltebex.dao.Conexao (not available),
 * written from its callers: a JPA EntityManager (Hibernate 5.6) on database 1, or on database 2
 * (the "SCP" database, the settings with suffix 2 of the configuration file) when built with
 * banco2 = true, working for the given user.
 *
 * - One session factory per database, built once on first use from the @Entity classes under
 *   br.com.seltebex.tramitacaoprocesso.model, with a HikariCP pool and no schema generation.
 *   java.util.UUID is stored as text (the schema keeps identifiers in VARCHAR(36)); text columns of
 *   native queries come back as String. Connections are not in auto-commit: a read outside a
 *   transaction runs in one that is rolled back when the connection goes back to the pool.
 * - inserir / inserirSemLogAtualizacao / atualizar stamp the EntidadeComLog fields (creator and
 *   creation time when still empty, updater and update time always) with the user and the time;
 *   atualizar keeps the stored creator and creation time where the entity carries none, or, for a
 *   row not stored yet, stamps them as inserir does;
 *   excluirLogicamente / reverterExclusaoLogica set / clear the excluder and exclusion time and
 *   update the row.
 * - inserir, atualizar (so also the logical exclusion and its reversal) and excluir of an
 *   EntidadeComLog write an audit row through the entity that implements ILog (table LOG), with
 *   one ILogCampo row (table LOGCAMPO) per field set, changed or removed; inserirSemLogAtualizacao
 *   writes none.
 * - A write made without an open transaction runs in a transaction of its own.
 * - Pages are 1-based; parameters are bound by name from ConsultaComParametros.
 */
package br.com.seltebex.dao;

import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;
import br.com.seltebex.utils.configuracao.TpSgdbType;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLog;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;
import br.com.seltebex.utils.dao.interfaces.ILog;
import br.com.seltebex.utils.dao.interfaces.ILogCampo;
import br.com.seltebex.utils.dao.interfaces.TipoDeLog;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Parameter;
import jakarta.persistence.Query;
import jakarta.persistence.metamodel.EntityType;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.type.Type;
import org.hibernate.type.UUIDCharType;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

public class Conexao implements AutoCloseable {

	private static final String PACOTE_DAS_ENTIDADES = "br.com.seltebex.tramitacaoprocesso.model";

	private static final int TAMANHO_MAXIMO_VALOR = 255;

	private static final int TAMANHO_MAXIMO_NOME_CAMPO = 50;

	private static final Map<Boolean, Banco> BANCOS = new ConcurrentHashMap<>();

	private final UsuarioLogado usuario;

	private final Banco banco;

	private final EntityManager entityManager;

	public Conexao(UsuarioLogado usuario) {
		this(usuario, false);
	}

	public Conexao(UsuarioLogado usuario, boolean banco2) {
		this.usuario = usuario;
		this.banco = BANCOS.computeIfAbsent(banco2, Banco::new);
		this.entityManager = banco.fabrica.createEntityManager();
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	// ---------------------------------------------------------------- transactions

	public void beginTransaction() {
		entityManager.getTransaction().begin();
	}

	public void commitTransaction() {
		entityManager.getTransaction().commit();
	}

	/** Does nothing when no transaction is active; the entities read so far are detached. */
	public void rollbackTransaction() {
		EntityTransaction transacao = entityManager.getTransaction();
		if (transacao.isActive()) {
			transacao.rollback();
			entityManager.clear();
		}
	}

	public boolean transacaoEstaAtiva() {
		return entityManager.isOpen() && entityManager.getTransaction().isActive();
	}

	/** Rolls back a transaction left open and closes; never throws a checked exception. */
	@Override
	public void close() {
		if (!entityManager.isOpen()) {
			return;
		}
		try {
			rollbackTransaction();
		} finally {
			entityManager.close();
		}
	}

	// ---------------------------------------------------------------- writes

	public <T> T inserir(T entidade) {
		return inserir(entidade, true);
	}

	public <T> T inserirSemLogAtualizacao(T entidade) {
		return inserir(entidade, false);
	}

	private <T> T inserir(T entidade, boolean comLog) {
		return emTransacao(() -> {
			if (entidade instanceof EntidadeComLog comLogDeUsuario) {
				Timestamp agora = agora();
				if (comLogDeUsuario.getIdUsuarioCriador() == null) {
					comLogDeUsuario.setIdUsuarioCriador(idUsuario());
				}
				if (comLogDeUsuario.getDataCriacao() == null) {
					comLogDeUsuario.setDataCriacao(agora);
				}
				comLogDeUsuario.setIdUsuarioAtualizador(idUsuario());
				comLogDeUsuario.setDataAtualizacao(agora);
			}
			entityManager.persist(entidade);
			entityManager.flush();
			if (comLog && entidade instanceof EntidadeComLog) {
				registrarLog(TipoDeLog.INSERCAO, entidade, null);
			}
			return entidade;
		});
	}

	public <T> T atualizar(T entidade) {
		return emTransacao(() -> {
			boolean comLog = entidade instanceof EntidadeComLog;
			if (comLog) {
				((EntidadeComLog) entidade).setIdUsuarioAtualizador(idUsuario());
				((EntidadeComLog) entidade).setDataAtualizacao(agora());
			}
			Object[] anteriores = comLog ? estadoNoBanco(entidade) : null;
			if (anteriores != null) {
				manterCriacao((EntidadeComLog) entidade, anteriores);
			} else if (comLog) {
				criarSeVazio((EntidadeComLog) entidade);
			}
			T gravada = entityManager.merge(entidade);
			entityManager.flush();
			if (comLog) {
				registrarLog(anteriores == null ? TipoDeLog.INSERCAO : TipoDeLog.ATUALIZACAO, gravada, anteriores);
			}
			return gravada;
		});
	}

	public void excluir(Object entidade) {
		emTransacao(() -> {
			Object gerenciada = entityManager.contains(entidade) ? entidade : entityManager.merge(entidade);
			boolean comLog = gerenciada instanceof EntidadeComLog;
			Object[] anteriores = comLog ? estadoNoBanco(gerenciada) : null;
			if (comLog) {
				// The LOG row goes first, while the row and its key still exist.
				registrarLog(TipoDeLog.EXCLUSAO, gerenciada, anteriores);
			}
			entityManager.remove(gerenciada);
			entityManager.flush();
			return null;
		});
	}

	public void excluirLogicamente(EntidadeComLogEExclusaoLogica entidade) {
		entidade.setIdUsuarioExcluidor(idUsuario());
		entidade.setDataExclusao(agora());
		atualizar(entidade);
	}

	public void reverterExclusaoLogica(EntidadeComLogEExclusaoLogica entidade) {
		entidade.setIdUsuarioExcluidor(null);
		entidade.setDataExclusao(null);
		atualizar(entidade);
	}

	// ---------------------------------------------------------------- JPQL

	public <T> T buscar(Class<T> classe, Object id) {
		return id == null ? null : entityManager.find(classe, id);
	}

	public <T> T getReference(Class<T> classe, Object id) {
		return entityManager.getReference(classe, id);
	}

	public <T> List<T> listar(Class<T> classe) {
		String entidade = entityManager.getMetamodel().entity(classe).getName();
		return entityManager.createQuery("SELECT x FROM " + entidade + " x", classe).getResultList();
	}

	/** A raw list, as callers both assign it to a typed list and cast it. */
	@SuppressWarnings("rawtypes")
	public List buscar(ConsultaComParametros consulta) {
		return jpql(consulta).getResultList();
	}

	/** Null when there is no row; NonUniqueResultException when there are several. */
	@SuppressWarnings("unchecked")
	public <T> T buscarResultadoUnico(ConsultaComParametros consulta) {
		return (T) unico(jpql(consulta).getResultList());
	}

	@SuppressWarnings("unchecked")
	public <T> T buscarPrimeiroResultado(ConsultaComParametros consulta) {
		List<?> resultado = jpql(consulta).setMaxResults(1).getResultList();
		return resultado.isEmpty() ? null : (T) resultado.get(0);
	}

	@SuppressWarnings("rawtypes")
	public List buscarPaginada(ConsultaComParametros consulta, Integer pagina, Integer registrosPorPagina) {
		return paginar(jpql(consulta), pagina, registrosPorPagina).getResultList();
	}

	public void executarHql(ConsultaComParametros consulta) {
		emTransacao(() -> jpql(consulta).executeUpdate());
	}

	// ---------------------------------------------------------------- native SQL

	@SuppressWarnings("rawtypes")
	public List buscarSqlNativo(ConsultaComParametros consulta) {
		return nativa(consulta, null).getResultList();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> buscarSqlNativo(Class<T> classe, ConsultaComParametros consulta) {
		return nativa(consulta, classe).getResultList();
	}

	public Object buscarResultadoUnicoNativo(ConsultaComParametros consulta) {
		return unico(nativa(consulta, null).getResultList());
	}

	@SuppressWarnings("rawtypes")
	public List buscarPaginadaSqlNativo(ConsultaComParametros consulta, Integer pagina,
			Integer registrosPorPagina) {
		return paginar(nativa(consulta, null), pagina, registrosPorPagina).getResultList();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> buscarPaginadaSqlNativo(Class<T> classe, ConsultaComParametros consulta, Integer pagina,
			Integer registrosPorPagina) {
		return paginar(nativa(consulta, classe), pagina, registrosPorPagina).getResultList();
	}

	/** The number of rows changed. */
	public int atualizarNativo(ConsultaComParametros consulta) {
		return emTransacao(() -> nativa(consulta, null).executeUpdate());
	}

	// ---------------------------------------------------------------- helpers

	private Query jpql(ConsultaComParametros consulta) {
		return comParametros(entityManager.createQuery(consulta.getConsulta()), consulta);
	}

	private Query nativa(ConsultaComParametros consulta, Class<?> classe) {
		Query query = classe == null ? entityManager.createNativeQuery(consulta.getConsulta())
				: entityManager.createNativeQuery(consulta.getConsulta(), classe);
		return comParametros(query, consulta);
	}

	/** Binds each named parameter of the query from the map (collections expand for IN). */
	private static Query comParametros(Query query, ConsultaComParametros consulta) {
		Map<String, Object> valores = consulta.getParametros();
		for (Parameter<?> parametro : query.getParameters()) {
			if (parametro.getName() != null && valores.containsKey(parametro.getName())) {
				query.setParameter(parametro.getName(), valores.get(parametro.getName()));
			}
		}
		return query;
	}

	private static Query paginar(Query query, Integer pagina, Integer registrosPorPagina) {
		if (pagina != null && registrosPorPagina != null) {
			query.setFirstResult((pagina - 1) * registrosPorPagina);
			query.setMaxResults(registrosPorPagina);
		}
		return query;
	}

	/** Rows that are all the same object (a fetch join) count as one. */
	private static Object unico(List<?> resultado) {
		if (resultado.isEmpty()) {
			return null;
		}
		Object primeiro = resultado.get(0);
		for (Object outro : resultado) {
			if (outro != primeiro) {
				throw new NonUniqueResultException("A consulta devolveu " + resultado.size() + " resultados.");
			}
		}
		return primeiro;
	}

	private <R> R emTransacao(Supplier<R> operacao) {
		if (transacaoEstaAtiva()) {
			return operacao.get();
		}
		beginTransaction();
		try {
			R resultado = operacao.get();
			commitTransaction();
			return resultado;
		} catch (RuntimeException e) {
			rollbackTransaction();
			throw e;
		}
	}

	private UUID idUsuario() {
		return usuario == null ? null : usuario.getIdUsuario();
	}

	private static Timestamp agora() {
		return new Timestamp(System.currentTimeMillis());
	}

	// ---------------------------------------------------------------- audit log

	private SessionImplementor sessao() {
		return entityManager.unwrap(SessionImplementor.class);
	}

	private static Object semProxy(Object entidade) {
		if (entidade instanceof HibernateProxy proxy) {
			return proxy.getHibernateLazyInitializer().getImplementation();
		}
		return entidade;
	}

	/** A new row: the creator and creation time, where still empty, are the user and now. */
	private void criarSeVazio(EntidadeComLog entidade) {
		if (entidade.getIdUsuarioCriador() == null) {
			entidade.setIdUsuarioCriador(idUsuario());
		}
		if (entidade.getDataCriacao() == null) {
			entidade.setDataCriacao(agora());
		}
	}

	/** An entity rebuilt from a form keeps the stored creator and creation time. */
	private void manterCriacao(EntidadeComLog entidade, Object[] anteriores) {
		List<String> propriedades = Arrays.asList(sessao().getEntityPersister(null, entidade).getPropertyNames());
		int criador = propriedades.indexOf("idUsuarioCriador");
		int criacao = propriedades.indexOf("dataCriacao");
		if (entidade.getIdUsuarioCriador() == null && criador >= 0) {
			entidade.setIdUsuarioCriador((UUID) anteriores[criador]);
		}
		if (entidade.getDataCriacao() == null && criacao >= 0) {
			entidade.setDataCriacao((Timestamp) anteriores[criacao]);
		}
	}

	/** The row as stored (this transaction's view), or null when it isn't stored yet. */
	private Object[] estadoNoBanco(Object entidade) {
		SessionImplementor sessao = sessao();
		EntityPersister persister = sessao.getEntityPersister(null, entidade);
		Object id = persister.getIdentifier(semProxy(entidade), sessao);
		return id == null ? null : persister.getDatabaseSnapshot((java.io.Serializable) id, sessao);
	}

	/**
	 * Writes the LOG row of the entity and one LOGCAMPO row per field whose value differs between
	 * anteriores (stored values, null for an insert) and the entity (null after the delete).
	 */
	private void registrarLog(TipoDeLog acao, Object entidade, Object[] anteriores) {
		if (banco.classeLog == null || banco.classeLogCampo == null) {
			return;
		}
		SessionImplementor sessao = sessao();
		Object alvo = semProxy(entidade);
		EntityPersister persister = sessao.getEntityPersister(null, alvo);
		Object[] novos = acao == TipoDeLog.EXCLUSAO ? null : persister.getPropertyValues(alvo);

		ILog log = (ILog) instanciar(banco.classeLog);
		log.setIdUsuario(idUsuario());
		log.setData(agora());
		log.setAcao(acao);
		log.setNomeTabela(cortar(persister instanceof AbstractEntityPersister p ? p.getTableName()
				: persister.getEntityName(), TAMANHO_MAXIMO_VALOR));
		log.setValorChavePrimaria(cortar(String.valueOf(persister.getIdentifier(alvo, sessao)), TAMANHO_MAXIMO_VALOR));
		entityManager.persist(log);

		Set<ILogCampo> campos = new LinkedHashSet<>();
		String[] nomes = persister.getPropertyNames();
		Type[] tipos = persister.getPropertyTypes();
		boolean[] noSnapshot = persister.getPropertyUpdateability();
		for (int i = 0; i < nomes.length; i++) {
			// Collections, components and (on update) fields outside the stored snapshot are left out.
			if (tipos[i].isCollectionType() || tipos[i].isComponentType()
					|| (anteriores != null && !noSnapshot[i])) {
				continue;
			}
			// Stored values hold the key of an association; the entity holds the associated object.
			Object anterior = anteriores == null ? null : anteriores[i];
			Object novo = novos == null ? null : novos[i];
			if (novo != null && tipos[i].isEntityType()) {
				novo = banco.fabrica.getPersistenceUnitUtil().getIdentifier(novo);
			}
			if (iguais(anterior, novo)) {
				continue;
			}
			ILogCampo campo = (ILogCampo) instanciar(banco.classeLogCampo);
			campo.setLog(log);
			campo.setNomeCampo(cortar(nomes[i], TAMANHO_MAXIMO_NOME_CAMPO));
			campo.setValorAnterior(cortar(texto(anterior), TAMANHO_MAXIMO_VALOR));
			campo.setValorNovo(cortar(texto(novo), TAMANHO_MAXIMO_VALOR));
			entityManager.persist(campo);
			campos.add(campo);
		}
		log.setCampos(campos);
		entityManager.flush();
	}

	private static boolean iguais(Object a, Object b) {
		if (a instanceof BigDecimal x && b instanceof BigDecimal y) {
			return x.compareTo(y) == 0;
		}
		if (a instanceof byte[] x && b instanceof byte[] y) {
			return Arrays.equals(x, y);
		}
		return Objects.equals(a, b) || Objects.equals(texto(a), texto(b));
	}

	private static String texto(Object valor) {
		if (valor == null) {
			return null;
		}
		if (valor instanceof byte[] bytes) {
			return "byte[" + bytes.length + "]";
		}
		if (valor instanceof java.util.Date data) {
			return new Timestamp(data.getTime()).toString();
		}
		if (valor instanceof Enum<?> constante) {
			return constante.name();
		}
		return String.valueOf(valor);
	}

	private static String cortar(String valor, int tamanho) {
		return valor == null || valor.length() <= tamanho ? valor : valor.substring(0, tamanho);
	}

	private static Object instanciar(Class<?> classe) {
		try {
			return classe.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Não foi possível criar " + classe.getName(), e);
		}
	}

	// ---------------------------------------------------------------- one factory per database

	private static final class Banco {

		private final SessionFactory fabrica;

		private final Class<?> classeLog;

		private final Class<?> classeLogCampo;

		private Banco(boolean banco2) {
			ConfiguracaoDTO cfg = new ConfiguracaoFactory().lerConfigProperties();
			HikariConfig pool = new HikariConfig();
			pool.setPoolName(banco2 ? "conexao-banco2" : "conexao-banco1");
			pool.setJdbcUrl(banco2 ? cfg.getBdUrl2() : cfg.getBdUrl());
			pool.setUsername(banco2 ? cfg.getBdUsuario2() : cfg.getBdUsuario());
			pool.setPassword(banco2 ? cfg.getBdSenha2() : cfg.getBdSenha());
			// Reads outside a transaction of the caller then run in one the driver opens, so that large
			// objects (OID columns) can be read; it is rolled back when the connection goes back to the pool.
			pool.setAutoCommit(false);
			// Connections are opened as needed (up to Hikari's 10), not kept open 10 per database at rest.
			pool.setMinimumIdle(1);

			Configuration configuracao = new Configuration();
			configuracao.getProperties().put(AvailableSettings.DATASOURCE, new HikariDataSource(pool));
			configuracao.setProperty(AvailableSettings.HBM2DDL_AUTO, "none");
			configuracao.setProperty(AvailableSettings.CONNECTION_PROVIDER_DISABLES_AUTOCOMMIT, "true");
			String dialeto = dialeto(banco2 ? cfg.getTpSgdb2() : cfg.getTpSgdb());
			if (dialeto != null) {
				configuracao.setProperty(AvailableSettings.DIALECT, dialeto);
			}
			UUIDCharType uuidComoTexto = new UUIDCharType() {
				@Override
				protected boolean registerUnderJavaType() {
					return true;
				}
			};
			configuracao.registerTypeOverride(uuidComoTexto);
			for (Class<?> entidade : entidades()) {
				configuracao.addAnnotatedClass(entidade);
			}
			this.fabrica = configuracao.buildSessionFactory();
			// Hibernate reads an unmapped column of a native query with the type registered for its JDBC
			// type, so every VARCHAR column would be read as a UUID: the UUID type is left to the mappings.
			((SessionFactoryImplementor) fabrica).getMetamodel().getTypeConfiguration()
					.getJdbcToHibernateTypeContributionMap().values().forEach(nomes -> nomes.remove(uuidComoTexto.getName()));
			this.classeLog = implementacao(fabrica, ILog.class);
			this.classeLogCampo = implementacao(fabrica, ILogCampo.class);
		}

		private static String dialeto(TpSgdbType tipo) {
			if (tipo == null) {
				return null;
			}
			switch (tipo) {
			case POSTGRESQL:
				return "org.hibernate.dialect.PostgreSQL10Dialect";
			case ORACLE:
				return "org.hibernate.dialect.Oracle12cDialect";
			case FIREBIRD:
				return "org.hibernate.dialect.FirebirdDialect";
			default:
				return null;
			}
		}

		private static List<Class<?>> entidades() {
			ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
				@Override
				protected boolean isCandidateComponent(AnnotatedBeanDefinition definicao) {
					return definicao.getMetadata().isIndependent();
				}
			};
			ClassLoader carregador = Conexao.class.getClassLoader();
			scanner.setResourceLoader(new DefaultResourceLoader(carregador));
			scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
			return scanner.findCandidateComponents(PACOTE_DAS_ENTIDADES).stream()
					.map(BeanDefinition::getBeanClassName)
					.<Class<?>>map(nome -> ClassUtils.resolveClassName(nome, carregador))
					.toList();
		}

		private static Class<?> implementacao(SessionFactory fabrica, Class<?> interfaceDeLog) {
			for (EntityType<?> entidade : fabrica.getMetamodel().getEntities()) {
				if (interfaceDeLog.isAssignableFrom(entidade.getJavaType())) {
					return entidade.getJavaType();
				}
			}
			return null;
		}
	}
}
