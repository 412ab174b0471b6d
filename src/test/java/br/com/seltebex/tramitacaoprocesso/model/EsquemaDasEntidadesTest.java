/*
 * Validates the Hibernate mappings against the live databases. It scans the model package for
 * @Entity classes and splits them into the fixed ENTIDADES_BANCO2 set and everything else, which
 * belongs to database 1. It runs Hibernate's schema validator on each entity's table alone and
 * collects every failure message instead of stopping at the first. Database 1 is checked after the
 * updater has run in @BeforeAll. The connection settings for both databases come from
 * ConfiguracaoFactory, and each validation builds and destroys its own Hibernate service registry.
 */
package br.com.seltebex.tramitacaoprocesso.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.TramitacaoProcessoAtualizador;
import br.com.seltebex.tramitacaoprocesso.model.integracao.web.EntidadeModel;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.ContratoAtoModel;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.ContratoModel;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.LicitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.Scp55ContratoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.Scp55ContratoAtoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.licitacao.Scp55LicitacaoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.LocalSCPModel;
import br.com.seltebex.tramitacaoprocesso.model.local.Scp55LocalExercicioModel;
import br.com.seltebex.tramitacaoprocesso.model.local.Scp55OrgaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.Scp55UnidadeModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroScpModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroValorScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.CargoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.CboOcupacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.EstadoCivilModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.FormacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.LogBairroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.LogEnderecoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.LogLocalidadeModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.LogTipoEnderecoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.LogUfModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.OperadorModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaEnderecoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaJuridicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.servidor.ServidorScpModel;
import br.com.seltebex.tramitacaoprocesso.model.web.WebParametroModel;
import br.com.seltebex.utils.configuracao.ConfiguracaoDTO;
import br.com.seltebex.utils.configuracao.ConfiguracaoFactory;

import jakarta.persistence.Entity;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.model.relational.Sequence;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.dialect.PostgreSQL10Dialect;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.internal.ExceptionHandlerHaltImpl;
import org.hibernate.tool.schema.spi.ExceptionHandler;
import org.hibernate.tool.schema.spi.ExecutionOptions;
import org.hibernate.tool.schema.spi.SchemaFilter;
import org.hibernate.tool.schema.spi.SchemaFilterProvider;
import org.hibernate.tool.schema.spi.SchemaManagementTool;
import org.hibernate.type.UUIDCharType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Every entity against its table, by Hibernate's schema validation (each mapped column must exist
 * with a type that fits): the entities of database 1 after the updater has run, and those of
 * database 2 (the "SCP" database, the stand-in schema stubs/scp/schema.sql) on it.
 */
class EsquemaDasEntidadesTest {

	/**
	 * The entities read through new Conexao(usuario, true); every other entity is of database 1.
	 */
	private static final Set<Class<?>> ENTIDADES_BANCO2 = Set.of(PessoaScpModel.class, PessoaFisicaModel.class,
			PessoaJuridicaModel.class, PessoaEnderecoModel.class, OperadorModel.class, ServidorScpModel.class,
			CboOcupacaoModel.class, FormacaoModel.class, CargoModel.class, EstadoCivilModel.class, LogUfModel.class,
			LogLocalidadeModel.class, LogBairroModel.class, LogTipoEnderecoModel.class, LogEnderecoModel.class,
			LocalSCPModel.class, Scp55LocalExercicioModel.class, Scp55OrgaoModel.class, Scp55UnidadeModel.class,
			ParametroScpModel.class, ParametroValorScpModel.class, LicitacaoModel.class,
			Scp55LicitacaoAnexoModel.class, ContratoModel.class, Scp55ContratoAnexoModel.class,
			ContratoAtoModel.class, Scp55ContratoAtoAnexoModel.class, WebParametroModel.class, EntidadeModel.class);

	/**
	 * Runs once before the tests so database 1 holds every table the updates create; otherwise
	 * those tables would be reported as missing.
	 */
	@BeforeAll
	static void atualizarBanco() {
		new TramitacaoProcessoAtualizador().atualizar();
	}

	@Test
	void entidadesDoBanco1ConferemComAsTabelasDoAtualizador() {
		ConfiguracaoDTO cfg = new ConfiguracaoFactory().lerConfigProperties();
		// Database 1 is every scanned entity not in ENTIDADES_BANCO2, so a new entity is checked
		// here unless it is added to that set.
		List<Class<?>> entidades = entidades().stream().filter(c -> !ENTIDADES_BANCO2.contains(c)).toList();
		// Mapped and checked lists are the same here; an empty result means every table fits, and
		// otherwise the assertion shows each failure message.
		assertEquals(List.of(), validar(cfg.getBdUrl(), cfg.getBdUsuario(), cfg.getBdSenha(), entidades, entidades));
	}

	@Test
	void entidadesDoBanco2ConferemComOEsquemaSubstituto() {
		ConfiguracaoDTO cfg = new ConfiguracaoFactory().lerConfigProperties();
		// Fails if the set names a class the scan does not find, such as one that lost @Entity or
		// left the model package.
		assertTrue(entidades().containsAll(ENTIDADES_BANCO2));
		// PessoaEnderecoModel is left out here and checked in the second call below.
		List<Class<?>> semEndereco = ENTIDADES_BANCO2.stream().filter(c -> c != PessoaEnderecoModel.class).toList();
		List<String> erros = new ArrayList<>(
				validar(cfg.getBdUrl2(), cfg.getBdUsuario2(), cfg.getBdSenha2(), semEndereco, semEndereco));
		// PessoaEnderecoModel joins PessoaModel of database 1, whose table has the name of the SCP
		// PESSOA: mapped together, the two entities would make one table, so it is checked apart.
		erros.addAll(validar(cfg.getBdUrl2(), cfg.getBdUsuario2(), cfg.getBdSenha2(),
				List.of(PessoaEnderecoModel.class, PessoaModel.class, LogEnderecoModel.class),
				List.of(PessoaEnderecoModel.class)));
		// The messages of both rounds are joined, so one run reports every mismatch on database 2.
		assertEquals(List.of(), erros);
	}

	/**
	 * The @Entity classes under the model package, found the way the Conexao replacement finds them.
	 */
	private static List<Class<?>> entidades() {
		// Passing false drops the default filters, so only the @Entity include filter added below
		// selects classes.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
			@Override
			protected boolean isCandidateComponent(AnnotatedBeanDefinition definicao) {
				// Replaces the default rule, which also demands a concrete class, so any
				// independent class annotated @Entity is accepted, including abstract ones.
				return definicao.getMetadata().isIndependent();
			}
		};
		scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
		// The scan yields class names only; each is loaded with this test's class loader to get
		// Class objects comparable with ENTIDADES_BANCO2.
		return scanner.findCandidateComponents("br.com.seltebex.tramitacaoprocesso.model").stream()
				.map(BeanDefinition::getBeanClassName)
				.<Class<?>>map(nome -> ClassUtils.resolveClassName(nome, EsquemaDasEntidadesTest.class.getClassLoader()))
				.toList();
	}

	/**
	 * Maps the given classes as the Conexao replacement does (PostgreSQL, java.util.UUID as text) and
	 * validates the table of each class in conferidas on its own; returns one message per table
	 * that does not fit.
	 */
	private static List<String> validar(String url, String usuario, String senha, List<Class<?>> mapeadas,
			List<Class<?>> conferidas) {
		// URL, user and password go to Hibernate's own connection settings, and the dialect is the
		// nested DialetoCharComoVarchar, given by class name for Hibernate to instantiate.
		StandardServiceRegistry registro = new StandardServiceRegistryBuilder()
				.applySetting(AvailableSettings.URL, url)
				.applySetting(AvailableSettings.USER, usuario)
				.applySetting(AvailableSettings.PASS, senha)
				.applySetting(AvailableSettings.DIALECT, DialetoCharComoVarchar.class.getName())
				.build();
		// The finally destroys the registry whether validation returns or throws.
		try {
			MetadataSources fontes = new MetadataSources(registro);
			// Every class in mapeadas is mapped so that associations between them resolve, even
			// when only some of them are checked.
			mapeadas.forEach(fontes::addAnnotatedClass);
			// UUIDCharType registered under its Java type makes java.util.UUID attributes map to a
			// character column, so validation expects text for UUID columns rather than a native
			// uuid type.
			Metadata metadata = fontes.getMetadataBuilder().applyBasicType(new UUIDCharType() {
				@Override
				protected boolean registerUnderJavaType() {
					return true;
				}
			}).build();
			// Only the tables of classes in conferidas are validated; the other mapped classes are
			// not checked. The Set keeps each Table once, even if two entities share it.
			Set<String> nomes = conferidas.stream().map(Class::getName).collect(Collectors.toSet());
			Set<Table> tabelas = new HashSet<>();
			for (PersistentClass classe : metadata.getEntityBindings()) {
				if (nomes.contains(classe.getClassName())) {
					tabelas.add(classe.getTable());
				}
			}
			// The validator and its settings come from the same registry, so they see the URL,
			// credentials and dialect applied above.
			SchemaManagementTool ferramenta = registro.getService(SchemaManagementTool.class);
			Map<String, Object> configuracao = registro.getService(
					org.hibernate.engine.config.spi.ConfigurationService.class).getSettings();
			// Options for the validator: the registry's settings, namespaces not managed, and a
			// handler that halts on the first problem.
			ExecutionOptions opcoes = new ExecutionOptions() {
				@Override
				public Map getConfigurationValues() {
					return configuracao;
				}

				@Override
				public boolean shouldManageNamespaces() {
					return false;
				}

				@Override
				public ExceptionHandler getExceptionHandler() {
					// Halting turns the first mismatch of a table into an exception, which the
					// loop below catches per table.
					return ExceptionHandlerHaltImpl.INSTANCE;
				}
			};
			List<String> erros = new ArrayList<>();
			// One validator run per table, each limited by its own filter, so a failure in one
			// table does not hide failures in the others.
			for (Table tabela : tabelas) {
				SchemaFilterProvider filtro = filtroDe(tabela);
				try {
					// The filter provider is passed only to this validator's settings, so this run
					// looks at the current table alone.
					ferramenta.getSchemaValidator(Map.of(AvailableSettings.HBM2DDL_FILTER_PROVIDER, filtro))
							.doValidation(metadata, opcoes);
				} catch (RuntimeException e) {
					erros.add(e.getMessage());
				}
			}
			return erros;
		} finally {
			StandardServiceRegistryBuilder.destroy(registro);
		}
	}

	/**
	 * PostgreSQL as the Conexao replacement maps it, taking a CHAR column for a VARCHAR one: some
	 * updates keep uuid-char keys in CHAR(36), which holds them the same way.
	 */
	public static class DialetoCharComoVarchar extends PostgreSQL10Dialect {
		/**
		 * Keeps every type pair PostgreSQL10Dialect already accepts and adds CHAR and VARCHAR as
		 * equal in either order. For example, a VARCHAR expected for a UUID attribute passes
		 * against a CHAR(36) column.
		 */
		@Override
		public boolean equivalentTypes(int tipo1, int tipo2) {
			return super.equivalentTypes(tipo1, tipo2)
					|| (tipo1 == Types.VARCHAR || tipo1 == Types.CHAR) && (tipo2 == Types.VARCHAR || tipo2 == Types.CHAR);
		}
	}

	/**
	 * Builds a filter that admits only the given Table object, compared by identity, and no
	 * sequences; the same filter is returned for every action.
	 */
	private static SchemaFilterProvider filtroDe(Table tabela) {
		SchemaFilter so = new SchemaFilter() {
			@Override
			public boolean includeNamespace(Namespace namespace) {
				return true;
			}

			@Override
			public boolean includeTable(Table outra) {
				// Identity comparison works because the tables come from the same Metadata that
				// the validator walks.
				return outra == tabela;
			}

			@Override
			public boolean includeSequence(Sequence sequence) {
				// Sequences are never included, so no sequence mismatch is reported by these runs.
				return false;
			}
		};
		return new SchemaFilterProvider() {
			@Override
			public SchemaFilter getCreateFilter() {
				return so;
			}

			@Override
			public SchemaFilter getDropFilter() {
				return so;
			}

			@Override
			public SchemaFilter getMigrateFilter() {
				return so;
			}

			@Override
			public SchemaFilter getValidateFilter() {
				return so;
			}
		};
	}
}
